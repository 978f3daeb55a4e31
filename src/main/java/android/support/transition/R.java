package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 2131296274;
        public static final int action_divider = 2131296277;
        public static final int action_image = 2131296278;
        public static final int action_text = 2131296285;
        public static final int actions = 2131296287;
        public static final int async = 2131296320;
        public static final int blocking = 2131296332;
        public static final int chronometer = 2131296350;
        public static final int forever = 2131296422;
        public static final int ghost_view = 2131296424;
        public static final int icon = 2131296431;
        public static final int icon_group = 2131296432;
        public static final int info = 2131296437;
        public static final int italic = 2131296440;
        public static final int line1 = 2131296456;
        public static final int line3 = 2131296457;
        public static final int normal = 2131296493;
        public static final int notification_background = 2131296494;
        public static final int notification_main_column = 2131296495;
        public static final int notification_main_column_container = 2131296496;
        public static final int parent_matrix = 2131296507;
        public static final int right_icon = 2131296527;
        public static final int right_side = 2131296528;
        public static final int save_image_matrix = 2131296532;
        public static final int save_non_transition_alpha = 2131296533;
        public static final int save_scale_type = 2131296534;
        public static final int tag_transition_group = 2131296590;
        public static final int text = 2131296591;
        public static final int text2 = 2131296592;
        public static final int time = 2131296600;
        public static final int title = 2131296601;
        public static final int transition_current_scene = 2131296610;
        public static final int transition_layout_save = 2131296611;
        public static final int transition_position = 2131296612;
        public static final int transition_scene_layoutid_cache = 2131296613;
        public static final int transition_transform = 2131296614;
    }
}
