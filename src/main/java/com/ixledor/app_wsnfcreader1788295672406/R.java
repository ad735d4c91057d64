package com.ixledor.app_wsnfcreader1788295672406;

public final class R {
    
    public static final class drawable {
        public static final int generated_app_icon=0x7f010000;
    }
    
    public static final class string {
        public static final int app_name=0x7f020000;
        public static final int display_text=0x7f020001;
    }
    
    public static final class xml {
        public static final int nfc_tech_filter=0x7f030000;
    }
}
