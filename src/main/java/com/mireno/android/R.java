package com.mireno.android;

public final class R {

  private R() {
  }

  public static final class style {

    public static final int TXCustomDialog=0x7f0d00bd;
    public static final int TXCustomProgressDialog=0x7f0d00be;

    private style() {
    }
  }

  public static final class string {

    public static final int app_name=0x7f0c0028;
    public static final int list_footer_loading=0x7f0c0133;
    public static final int list_footer_pull_loading=0x7f0c0134;
    public static final int list_footer_release_loading=0x7f0c0135;
    public static final int list_no_data=0x7f0c0136;
    public static final int lanrenor_txt_1000=0x7f0c002f;
    public static final int pull_to_refresh_from_bottom_pull_label=0x7f0c0144;
    public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f0c0145;
    public static final int pull_to_refresh_from_bottom_release_label=0x7f0c0146;
    public static final int pull_to_refresh_pull_label=0x7f0c0147;
    public static final int pull_to_refresh_refreshing_label=0x7f0c0148;
    public static final int pull_to_refresh_release_label=0x7f0c0149;
    public static final int san=0x7f0c0152;
    public static final int er=0x7f0c0129;
    public static final int liu=0x7f0c0137;
    public static final int ri=0x7f0c0151;
    public static final int si=0x7f0c0158;
    public static final int wu=0x7f0c019f;
    public static final int yi=0x7f0c01a3;
    public static final int notnull=0x7f0c013d;
    public static final int telphoneformat=0x7f0c015d;

    private string() {
    }
  }

  public static final class mipmap {

    public static final int default_ptr_flip=0x7f0b0007;
    public static final int default_ptr_rotate=0x7f0b0008;
    public static final int indicator_arrow=0x7f0b0032;
    public static final int p_000=0x7f0b0033;
    public static final int p_001=0x7f0b0034;
    public static final int p_002=0x7f0b0035;
    public static final int p_003=0x7f0b0036;
    public static final int p_004=0x7f0b0037;
    public static final int p_005=0x7f0b0038;
    public static final int p_006=0x7f0b0039;
    public static final int p_007=0x7f0b003a;
    public static final int p_008=0x7f0b003b;
    public static final int p_009=0x7f0b003c;
    public static final int p_010=0x7f0b003d;
    public static final int p_011=0x7f0b003e;
    public static final int p_012=0x7f0b003f;
    public static final int p_013=0x7f0b0040;
    public static final int p_014=0x7f0b0041;
    public static final int p_015=0x7f0b0042;
    public static final int p_016=0x7f0b0043;
    public static final int p_017=0x7f0b0044;
    public static final int p_018=0x7f0b0045;
    public static final int p_019=0x7f0b0046;
    public static final int p_020=0x7f0b0047;
    public static final int p_021=0x7f0b0048;
    public static final int p_022=0x7f0b0049;
    public static final int p_023=0x7f0b004a;
    public static final int p_024=0x7f0b004b;
    public static final int p_025=0x7f0b004c;
    public static final int p_026=0x7f0b004d;
    public static final int p_027=0x7f0b004e;
    public static final int p_028=0x7f0b004f;
    public static final int p_029=0x7f0b0050;
    public static final int p_030=0x7f0b0051;
    public static final int p_031=0x7f0b0052;
    public static final int p_032=0x7f0b0053;
    public static final int p_033=0x7f0b0054;
    public static final int p_034=0x7f0b0055;
    public static final int p_035=0x7f0b0056;
    public static final int p_036=0x7f0b0057;
    public static final int p_037=0x7f0b0058;
    public static final int p_038=0x7f0b0059;
    public static final int p_039=0x7f0b005a;
    public static final int p_040=0x7f0b005b;
    public static final int p_041=0x7f0b005c;
    public static final int p_042=0x7f0b005d;
    public static final int p_043=0x7f0b005e;
    public static final int p_044=0x7f0b005f;
    public static final int p_045=0x7f0b0060;
    public static final int p_046=0x7f0b0061;
    public static final int p_047=0x7f0b0062;
    public static final int refresh_img_coo=0x7f0b006b;

    private mipmap() {
    }
  }

  public static final class styleable {

    public static final int CirclePageIndicator_android_orientation=0;
    public static final int CirclePageIndicator_android_background=1;
    public static final int CirclePageIndicator_centered=2;
    public static final int CirclePageIndicator_fillColor=3;
    public static final int CirclePageIndicator_pageColor=4;
    public static final int CirclePageIndicator_radius=5;
    public static final int CirclePageIndicator_snap=6;
    public static final int CirclePageIndicator_strokeColor=7;
    public static final int CirclePageIndicator_strokeWidth=8;
    public static final int[] CirclePageIndicator={0x010100c4, 0x010100d4, 0x7f03004d, 0x7f030083, 0x7f0300f4, 0x7f030114, 0x7f03012d, 0x7f030140, 0x7f030141};
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrAdapterViewBackground}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrAdapterViewBackground=0;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrAnimationStyle}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrAnimationStyle=1;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrDrawable}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrDrawable=2;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrDrawableBottom}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrDrawableBottom=3;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrDrawableEnd}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrDrawableEnd=4;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrDrawableStart}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrDrawableStart=5;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrDrawableTop}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrDrawableTop=6;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrHeaderBackground}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrHeaderBackground=7;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrHeaderSubTextColor}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrHeaderSubTextColor=8;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrHeaderTextAppearance}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrHeaderTextAppearance=9;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrHeaderTextColor}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrHeaderTextColor=10;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrListViewExtrasEnabled}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrListViewExtrasEnabled=11;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrMode}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrMode=12;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrOverScroll}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrOverScroll=13;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrRefreshableViewBackground}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrRefreshableViewBackground=14;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrRotateDrawableWhilePulling}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrScrollingWhileRefreshingEnabled}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=16;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrShowIndicator}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrShowIndicator=17;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#ptrSubHeaderTextAppearance}
     * attribute's value can be found in the {@link #PullToRefresh} array.
     */
    public static final int PullToRefresh_ptrSubHeaderTextAppearance=18;
    /**
     * Attributes that can be used with a PullToRefresh.
     * <p>Includes the following attributes: {@link com.mireno.android.R.attr#ptrAdapterViewBackground},
     * {@link com.mireno.android.R.attr#ptrAnimationStyle},
     * {@link com.mireno.android.R.attr#ptrDrawable},
     * {@link com.mireno.android.R.attr#ptrDrawableBottom},
     * {@link com.mireno.android.R.attr#ptrDrawableEnd},
     * {@link com.mireno.android.R.attr#ptrDrawableStart},
     * {@link com.mireno.android.R.attr#ptrDrawableTop},
     * {@link com.mireno.android.R.attr#ptrHeaderBackground},
     * {@link com.mireno.android.R.attr#ptrHeaderSubTextColor},
     * {@link com.mireno.android.R.attr#ptrHeaderTextAppearance},
     * {@link com.mireno.android.R.attr#ptrHeaderTextColor},
     * {@link com.mireno.android.R.attr#ptrListViewExtrasEnabled},
     * {@link com.mireno.android.R.attr#ptrMode},
     * {@link com.mireno.android.R.attr#ptrOverScroll},
     * {@link com.mireno.android.R.attr#ptrRefreshableViewBackground},
     * {@link com.mireno.android.R.attr#ptrRotateDrawableWhilePulling},
     * {@link com.mireno.android.R.attr#ptrScrollingWhileRefreshingEnabled},
     * {@link com.mireno.android.R.attr#ptrShowIndicator},
     * {@link com.mireno.android.R.attr#ptrSubHeaderTextAppearance}
     * </p>
     * @see #PullToRefresh_ptrAdapterViewBackground
     * @see #PullToRefresh_ptrAnimationStyle
     * @see #PullToRefresh_ptrDrawable
     * @see #PullToRefresh_ptrDrawableBottom
     * @see #PullToRefresh_ptrDrawableEnd
     * @see #PullToRefresh_ptrDrawableStart
     * @see #PullToRefresh_ptrDrawableTop
     * @see #PullToRefresh_ptrHeaderBackground
     * @see #PullToRefresh_ptrHeaderSubTextColor
     * @see #PullToRefresh_ptrHeaderTextAppearance
     * @see #PullToRefresh_ptrHeaderTextColor
     * @see #PullToRefresh_ptrListViewExtrasEnabled
     * @see #PullToRefresh_ptrMode
     * @see #PullToRefresh_ptrOverScroll
     * @see #PullToRefresh_ptrRefreshableViewBackground
     * @see #PullToRefresh_ptrRotateDrawableWhilePulling
     * @see #PullToRefresh_ptrScrollingWhileRefreshingEnabled
     * @see #PullToRefresh_ptrShowIndicator
     * @see #PullToRefresh_ptrSubHeaderTextAppearance
     */
    public static final int[] PullToRefresh={0x7f0300fe, 0x7f0300ff, 0x7f030100, 0x7f030101, 0x7f030102, 0x7f030103, 0x7f030104, 0x7f030105, 0x7f030106, 0x7f030107, 0x7f030108, 0x7f030109, 0x7f03010a, 0x7f03010b, 0x7f03010c, 0x7f03010d, 0x7f03010e, 0x7f03010f, 0x7f030110};
    public static final int TXSelectableRoundedImageView_android_scaleType=0;
    public static final int TXSelectableRoundedImageView_sriv_border_color=1;
    public static final int TXSelectableRoundedImageView_sriv_border_width=2;
    public static final int TXSelectableRoundedImageView_sriv_left_bottom_corner_radius=3;
    public static final int TXSelectableRoundedImageView_sriv_left_top_corner_radius=4;
    public static final int TXSelectableRoundedImageView_sriv_oval=5;
    public static final int TXSelectableRoundedImageView_sriv_right_bottom_corner_radius=6;
    public static final int TXSelectableRoundedImageView_sriv_right_top_corner_radius=7;
    /**
     * 带有圆角设置的ImageView
     * Attributes that can be used with a TXSelectableRoundedImageView.
     * <p>Includes the following android attributes: {@link android.R.attr#scaleType}
     * </p>
     * <p>Includes the following attributes: {@link com.mireno.android.R.attr#sriv_border_color},
     * {@link com.mireno.android.R.attr#sriv_border_width},
     * {@link com.mireno.android.R.attr#sriv_left_bottom_corner_radius},
     * {@link com.mireno.android.R.attr#sriv_left_top_corner_radius},
     * {@link com.mireno.android.R.attr#sriv_oval},
     * {@link com.mireno.android.R.attr#sriv_right_bottom_corner_radius},
     * {@link com.mireno.android.R.attr#sriv_right_top_corner_radius}
     * </p>
     * 
     * @see #TXSelectableRoundedImageView_android_scaleType
     * @see #TXSelectableRoundedImageView_sriv_border_color
     * @see #TXSelectableRoundedImageView_sriv_border_width
     * @see #TXSelectableRoundedImageView_sriv_left_bottom_corner_radius
     * @see #TXSelectableRoundedImageView_sriv_left_top_corner_radius
     * @see #TXSelectableRoundedImageView_sriv_oval
     * @see #TXSelectableRoundedImageView_sriv_right_bottom_corner_radius
     * @see #TXSelectableRoundedImageView_sriv_right_top_corner_radius
     */
    public static final int[] TXSelectableRoundedImageView={0x0101011d, 0x7f030136, 0x7f030137, 0x7f030138, 0x7f030139, 0x7f03013a, 0x7f03013b, 0x7f03013c};
    public static final int TXUnderlinePageIndicator_android_background=0;
    public static final int TXUnderlinePageIndicator_fadeDelay=1;
    public static final int TXUnderlinePageIndicator_fadeLength=2;
    public static final int TXUnderlinePageIndicator_fades=3;
    public static final int TXUnderlinePageIndicator_selectedColor=4;
    public static final int[] TXUnderlinePageIndicator={0x010100d4, 0x7f030080, 0x7f030081, 0x7f030082, 0x7f030123};
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#vpiCirclePageIndicatorStyle}
     * attribute's value can be found in the {@link #ViewPagerIndicator} array.
     */
    public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#vpiIconPageIndicatorStyle}
     * attribute's value can be found in the {@link #ViewPagerIndicator} array.
     */
    public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle=1;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#vpiLinePageIndicatorStyle}
     * attribute's value can be found in the {@link #ViewPagerIndicator} array.
     */
    public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle=2;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#vpiTabPageIndicatorStyle}
     * attribute's value can be found in the {@link #ViewPagerIndicator} array.
     */
    public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=3;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#vpiTitlePageIndicatorStyle}
     * attribute's value can be found in the {@link #ViewPagerIndicator} array.
     */
    public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=4;
    /**
     * <p>This symbol is the offset where the {@link com.mireno.android.R.attr#vpiUnderlinePageIndicatorStyle}
     * attribute's value can be found in the {@link #ViewPagerIndicator} array.
     */
    public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle=5;
    /**
     * Attributes that can be used with a ViewPagerIndicator.
     * <p>Includes the following attributes: {@link com.mireno.android.R.attr#vpiCirclePageIndicatorStyle},
     * {@link com.mireno.android.R.attr#vpiIconPageIndicatorStyle},
     * {@link com.mireno.android.R.attr#vpiLinePageIndicatorStyle},
     * {@link com.mireno.android.R.attr#vpiTabPageIndicatorStyle},
     * {@link com.mireno.android.R.attr#vpiTitlePageIndicatorStyle},
     * {@link com.mireno.android.R.attr#vpiUnderlinePageIndicatorStyle}
     * </p>
     * 
     * @see #ViewPagerIndicator_vpiCirclePageIndicatorStyle
     * @see #ViewPagerIndicator_vpiIconPageIndicatorStyle
     * @see #ViewPagerIndicator_vpiLinePageIndicatorStyle
     * @see #ViewPagerIndicator_vpiTabPageIndicatorStyle
     * @see #ViewPagerIndicator_vpiTitlePageIndicatorStyle
     * @see #ViewPagerIndicator_vpiUnderlinePageIndicatorStyle
     */
    public static final int[] ViewPagerIndicator={0x7f030184, 0x7f030185, 0x7f030186, 0x7f030187, 0x7f030188, 0x7f030189};

    private styleable() {
    }
  }

  public static final class drawable {

    public static final int indicator_bg_top=0x7f07016e;
    public static final int indicator_bg_bottom=0x7f07016d;
    public static final int background_tab=0x7f070055;
    public static final int loading=0x7f070171;
    public static final int loading_bg=0x7f070172;
    public static final int progressbar_dialog=0x7f070181;
    public static final int progressbar_loading=0x7f070182;
    public static final int hint_frame_bg=0x7f070164;

    private drawable() {
    }
  }

  public static final class dimen {

    public static final int default_circle_indicator_radius=0x7f060056;
    public static final int default_circle_indicator_stroke_width=0x7f060057;
    public static final int indicator_corner_radius=0x7f060064;
    public static final int indicator_internal_padding=0x7f060065;
    public static final int indicator_right_padding=0x7f060066;
    public static final int header_footer_top_bottom_padding=0x7f06005c;
    public static final int header_footer_left_right_padding=0x7f06005b;

    private dimen() {
    }
  }

  public static final class anim {

    public static final int slide_in_from_bottom=0x7f01000f;
    public static final int slide_out_to_bottom=0x7f010011;
    public static final int slide_in_from_top=0x7f010010;
    public static final int slide_out_to_top=0x7f010012;

    private anim() {
    }
  }

  public static final class color {

    public static final int default_circle_indicator_fill_color=0x7f050037;
    public static final int default_circle_indicator_page_color=0x7f050038;
    public static final int default_circle_indicator_stroke_color=0x7f050039;
    public static final int default_underline_indicator_selected_color=0x7f05003a;
    public static final int pull_to_refresh_text=0x7f050065;
    public static final int pull_to_refresh_sub_text=0x7f050064;
    public static final int background_tab_pressed=0x7f05001f;
    public static final int alert_dialog_text_gray=0x7f05001a;
    public static final int color_22ac4f=0x7f05002d;
    public static final int color_e0000000=0x7f050031;

    private color() {
    }
  }

  public static final class bool {

    public static final int default_circle_indicator_centered=0x7f040003;
    public static final int default_circle_indicator_snap=0x7f040004;
    public static final int default_underline_indicator_fades=0x7f040005;

    private bool() {
    }
  }

  public static final class integer {

    public static final int default_circle_indicator_orientation=0x7f090004;
    public static final int default_underline_indicator_fade_delay=0x7f090005;
    public static final int default_underline_indicator_fade_length=0x7f090006;

    private integer() {
    }
  }

  public static final class id {

    public static final int pull_to_refresh_image=0x7f0800d7;
    public static final int pull_to_refresh_progress=0x7f0800d8;
    public static final int pull_to_refresh_text=0x7f0800da;
    public static final int pull_to_refresh_sub_text=0x7f0800d9;
    public static final int webview=0x7f0801ce;
    public static final int progressBar=0x7f0800cb;
    public static final int txtHint=0x7f08016c;
    public static final int txtMsg=0x7f08017c;
    public static final int scrollview=0x7f080118;
    public static final int fl_inner=0x7f080070;
    public static final int gridview=0x7f080075;
    public static final int imgProgress=0x7f08008d;
    public static final int layoutContainer=0x7f080094;

    private id() {
    }
  }

  public static final class layout {

    public static final int pull_to_refresh_header_horizontal=0x7f0a0070;
    public static final int pull_to_refresh_header_vertical=0x7f0a0071;
    public static final int toast_dialog=0x7f0a007f;
    public static final int layout_container=0x7f0a005c;
    public static final int dialog_loading=0x7f0a0041;

    private layout() {
    }
  }

  public static final class attr {

    public static final int centered=0x7f03004d;
    public static final int strokeWidth=0x7f030141;
    public static final int strokeColor=0x7f030140;
    public static final int pageColor=0x7f0300f4;
    public static final int fillColor=0x7f030083;
    public static final int radius=0x7f030114;
    public static final int snap=0x7f03012d;
    public static final int sriv_border_color=0x7f030136;
    public static final int sriv_border_width=0x7f030137;
    public static final int ptrAdapterViewBackground=0x7f0300fe;
    public static final int ptrAnimationStyle=0x7f0300ff;
    public static final int ptrDrawable=0x7f030100;
    public static final int ptrDrawableBottom=0x7f030101;
    public static final int ptrDrawableEnd=0x7f030102;
    public static final int ptrDrawableStart=0x7f030103;
    public static final int ptrDrawableTop=0x7f030104;
    public static final int ptrHeaderBackground=0x7f030105;
    public static final int ptrShowIndicator=0x7f03010f;
    public static final int ptrHeaderTextColor=0x7f030108;
    public static final int ptrHeaderSubTextColor=0x7f030106;
    public static final int unselectedColor=0x7f030181;
    public static final int ptrMode=0x7f03010a;
    public static final int ptrRefreshableViewBackground=0x7f03010c;
    public static final int ptrOverScroll=0x7f03010b;
    public static final int ptrHeaderTextAppearance=0x7f030107;
    public static final int ptrSubHeaderTextAppearance=0x7f030110;
    public static final int ptrListViewExtrasEnabled=0x7f030109;
    public static final int ptrScrollingWhileRefreshingEnabled=0x7f03010e;
    public static final int ptrRotateDrawableWhilePulling=0x7f03010d;
    public static final int sriv_left_top_corner_radius=0x7f030139;
    public static final int sriv_right_top_corner_radius=0x7f03013c;
    public static final int vpiTabPageIndicatorStyle=0x7f030187;
    public static final int fadeDelay=0x7f030080;
    public static final int selectedColor=0x7f030123;
    public static final int fadeLength=0x7f030081;
    public static final int fades=0x7f030082;
    public static final int vpiTitlePageIndicatorStyle=0x7f030188;
    public static final int vpiUnderlinePageIndicatorStyle=0x7f030189;
    public static final int sriv_oval=0x7f03013a;
    public static final int sriv_right_bottom_corner_radius=0x7f03013b;
    public static final int sriv_left_bottom_corner_radius=0x7f030138;
    public static final int vpiCirclePageIndicatorStyle=0x7f030184;
    public static final int vpiLinePageIndicatorStyle=0x7f030186;
    public static final int vpiIconPageIndicatorStyle=0x7f030185;

    private attr() {
    }
  }
}
