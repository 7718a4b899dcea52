// Stand-in for androidx.core's R, which an app build generates from the library's resources: the view
// ids that ViewCompat reads (accessibility action ids and view-tag keys), in package 0x7e beside the app's 0x7f.
package androidx.core;

public final class R {
    public static final class id {
        public static int accessibility_custom_action_0 = 0x7e0b0000;
        public static int accessibility_custom_action_1 = 0x7e0b0001;
        public static int accessibility_custom_action_2 = 0x7e0b0002;
        public static int accessibility_custom_action_3 = 0x7e0b0003;
        public static int accessibility_custom_action_4 = 0x7e0b0004;
        public static int accessibility_custom_action_5 = 0x7e0b0005;
        public static int accessibility_custom_action_6 = 0x7e0b0006;
        public static int accessibility_custom_action_7 = 0x7e0b0007;
        public static int accessibility_custom_action_8 = 0x7e0b0008;
        public static int accessibility_custom_action_9 = 0x7e0b0009;
        public static int accessibility_custom_action_10 = 0x7e0b000a;
        public static int accessibility_custom_action_11 = 0x7e0b000b;
        public static int accessibility_custom_action_12 = 0x7e0b000c;
        public static int accessibility_custom_action_13 = 0x7e0b000d;
        public static int accessibility_custom_action_14 = 0x7e0b000e;
        public static int accessibility_custom_action_15 = 0x7e0b000f;
        public static int accessibility_custom_action_16 = 0x7e0b0010;
        public static int accessibility_custom_action_17 = 0x7e0b0011;
        public static int accessibility_custom_action_18 = 0x7e0b0012;
        public static int accessibility_custom_action_19 = 0x7e0b0013;
        public static int accessibility_custom_action_20 = 0x7e0b0014;
        public static int accessibility_custom_action_21 = 0x7e0b0015;
        public static int accessibility_custom_action_22 = 0x7e0b0016;
        public static int accessibility_custom_action_23 = 0x7e0b0017;
        public static int accessibility_custom_action_24 = 0x7e0b0018;
        public static int accessibility_custom_action_25 = 0x7e0b0019;
        public static int accessibility_custom_action_26 = 0x7e0b001a;
        public static int accessibility_custom_action_27 = 0x7e0b001b;
        public static int accessibility_custom_action_28 = 0x7e0b001c;
        public static int accessibility_custom_action_29 = 0x7e0b001d;
        public static int accessibility_custom_action_30 = 0x7e0b001e;
        public static int accessibility_custom_action_31 = 0x7e0b001f;
        public static int tag_accessibility_actions = 0x7e0b0020;
        public static int tag_accessibility_heading = 0x7e0b0021;
        public static int tag_accessibility_pane_title = 0x7e0b0022;
        public static int tag_on_apply_window_listener = 0x7e0b0023;
        public static int tag_on_receive_content_listener = 0x7e0b0024;
        public static int tag_on_receive_content_mime_types = 0x7e0b0025;
        public static int tag_screen_reader_focusable = 0x7e0b0026;
        public static int tag_state_description = 0x7e0b0027;
        public static int tag_unhandled_key_event_manager = 0x7e0b0028;
        public static int tag_unhandled_key_listeners = 0x7e0b0029;
        public static int tag_window_insets_animation_callback = 0x7e0b002a;
    }
}
