/*
 * Builds a reading-settings popup whose single inflated layout holds three panels (more options,
 * line spacing and brightness), with miType choosing which one is visible. The current values are
 * read from the Config singleton when the popup is built. Line spacing, page mode and theme taps
 * write back to Config and are reported through OnSettingChangedListener. Text size changes are
 * only reported, and the brightness slider writes the system brightness itself. The selected theme
 * index and the text size in px are kept in fields, and the matching buttons are redrawn from
 * them. The constructor runs initDatas, initViews and initEvents in that order, because each step
 * reads what the one before it set up.
 */
package com.app.bookstore.weight.popupWindow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.app.bookstore.R;
import com.app.bookstore.dialog.ShowSelDialog;
import com.app.bookstore.interconn.DiaListener;
import com.app.bookstore.util.DpUtil;
import com.app.bookstore.util.ScreenBrightnessHelper;
import com.app.bookstore.util.ToastUtils;
import com.app.bookstore.weight.readPage.util.Config;

public class SettingPopup extends BasePopupWindow implements View.OnClickListener {
    private int mTheme;                // 当前阅读主题
    private Button[] mThemeBtns;        // 阅读主题按钮
    private int[] mPopupColors;        // 阅读主题背景色
    private float miTextSize;        // 字体大小
    private int miType;                // 弹窗样式类型：1->更多，2->行间距，3->亮度
    /**
     * Line-spacing icons; their indices 0, 1 and 2 match the base spacing plus 0, 20 and 40.
     */
    private ImageView[] mImageViews;
    private OnSettingChangedListener mListener;
    private TextView tvProgress;
    private ImageView ivAdd, ivMinus;
    private LinearLayout laySpce, layMore, layLight;
    private Switch mSwitchPageMode, mSwitchVoiceMode;
    /**
     * Page-mode buttons; their indices 0, 1 and 2 are stored in Config as page modes 2, 4 and 3.
     */
    private TextView[] mTextViews;
    private final int PERMISSION_SETTING_REQUEST_CODE = 18;
    private SeekBar seekBar;

    /**
     * initEvents calls setTheme, which reads mPopupColors and mThemeBtns, so initDatas and
     * initViews must run first; mConvertView must already hold the inflated layout, since
     * initViews reads it.
     */
    public SettingPopup(Context context, int type) {
        super(context);
        miType = type;
        initDatas();
        initViews();
        initEvents();
    }

    public void setOnSettingChangedListener(OnSettingChangedListener listener) {
        mListener = listener;
    }

    /**
     * Values above 3 are ignored, and values of 3 or less other than 1, 2 and 3 store miType
     * without changing any panel's visibility.
     */
    public void setType(int miType) {
        if (miType > 3)
            return;
        this.miType = miType;
        if (this.miType == 1) {
            layMore.setVisibility(View.VISIBLE);
            layLight.setVisibility(View.GONE);
            laySpce.setVisibility(View.GONE);
        } else if (this.miType == 2) {
            layMore.setVisibility(View.GONE);
            layLight.setVisibility(View.GONE);
            laySpce.setVisibility(View.VISIBLE);
        } else if (this.miType == 3) {
            layMore.setVisibility(View.GONE);
            layLight.setVisibility(View.VISIBLE);
            laySpce.setVisibility(View.GONE);
        }
    }

    /**
     * All three icons are first reset to their plain images so that only one shows as selected; a
     * negative type matches no case and leaves none selected.
     */
    public void setTypeSpace(int type) {
        if (type > mImageViews.length - 1)
            return;
        mImageViews[0].setImageResource(R.drawable.icon_linespce_c);
        mImageViews[1].setImageResource(R.drawable.icon_linespce_a);
        mImageViews[2].setImageResource(R.drawable.icon_linespce_b);

        switch (type) {
            case 0:
                mImageViews[type].setImageResource(R.drawable.icon_linespce_c_selected);
                break;
            case 1:
                mImageViews[type].setImageResource(R.drawable.icon_linespce_a_selected);
                break;
            case 2:
                mImageViews[type].setImageResource(R.drawable.icon_linespce_b_selected);
                break;

        }
    }


    @Override
    protected View createConvertView() {
        return LayoutInflater.from(mContext).inflate(R.layout.popup_setting_layout, null);
    }

    @Override
    protected void setSize(int width, int height) {
        // The popup takes the full given width and 30% of the height, so a height of 2000 px gives
        // 600 px.
        setWidth(width);
        double miPopupHeight = 0.3;
        setHeight((int) (height * miPopupHeight));
    }

    private void initEvents() {
        // The font size is held in px; tvProgress shows it converted to sp.
        miTextSize = Config.getInstance().getFontSize();
        tvProgress.setText("" + DpUtil.px2sp(mContext, miTextSize));
        mTheme = Config.getInstance().getBookBgType();
        // 255 is the slider's maximum, and the starting position is the current system brightness
        // read through ScreenBrightnessHelper.
        seekBar.setMax(255);
        seekBar.setProgress(ScreenBrightnessHelper.getBrightness(mContext));
        // mListener is still null during construction, so setTheme only redraws the theme buttons
        // here.
        setTheme(mTheme);
        if (miType == 1) {
            layMore.setVisibility(View.VISIBLE);
            layLight.setVisibility(View.GONE);
            laySpce.setVisibility(View.GONE);
        } else if (miType == 2) {
            layMore.setVisibility(View.GONE);
            layLight.setVisibility(View.GONE);
            laySpce.setVisibility(View.VISIBLE);
        } else if (miType == 3) {
            layMore.setVisibility(View.GONE);
            layLight.setVisibility(View.VISIBLE);
            laySpce.setVisibility(View.GONE);
        }
        for (Button btn : mThemeBtns) {
            btn.setOnClickListener(this);
        }
        for (TextView view : mTextViews) {
            view.setOnClickListener(this);
        }
        for (ImageView imageView : mImageViews) {
            imageView.setOnClickListener(this);
        }
        // 更多翻页模式
        if (Config.getInstance().getPageMode() == 4) {
            Config.getInstance().setVoicePageMode(1);
            Config.getInstance().setToolPageMode(1);
        } else {
            if (1 == Config.getInstance().getToolPageMode()) {
                mSwitchPageMode.setChecked(false);
            } else {
                mSwitchPageMode.setChecked(true);
            }
            if (1 == Config.getInstance().getVoicePageMode()) {
                mSwitchVoiceMode.setChecked(false);
            } else {
                mSwitchVoiceMode.setChecked(true);
            }
        }

        // The stored line space is matched by exact float equality against the base dimension plus
        // 0, 20 or 40; any other value leaves no icon selected.
        float lineSpace = mContext.getResources().getDimension(R.dimen.reading_line_spacing);
        if (lineSpace == Config.getInstance().getLineSpace()) {
            setTypeSpace(0);
        } else if (lineSpace + 20 == Config.getInstance().getLineSpace()) {
            setTypeSpace(1);
        } else if ((lineSpace + 40) == Config.getInstance().getLineSpace()) {
            setTypeSpace(2);
        }

        // Maps the stored page mode to a button index: 3 to index 2, 2 to index 0 and 4 to index
        // 1. Any other mode leaves every button unhighlighted.
        if (Config.getInstance().getPageMode() == 3) {
            setPageMode(2);
        } else if (Config.getInstance().getPageMode() == 2) {
            setPageMode(0);
        } else if (Config.getInstance().getPageMode() == 4) {
            setPageMode(1);
            // The switches are set before their listeners are attached further down, so this
            // initial sync writes nothing back to Config.
            mSwitchPageMode.setChecked(false);
            mSwitchVoiceMode.setChecked(false);
            Config.getInstance().setVoicePageMode(1);
            Config.getInstance().setToolPageMode(1);
        }
        setCurThemeBtn();

        mSwitchPageMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // In page mode 4 the switch is turned back off and Config is left unchanged.
                if (Config.getInstance().getPageMode() == 4) {
                    ToastUtils.showToast("当前翻页模式不支持左手模式！");
                    mSwitchPageMode.setChecked(false);
                    return;
                }
                if (isChecked) {
                    Config.getInstance().setToolPageMode(2);
                } else {
                    Config.getInstance().setToolPageMode(1);
                }
            }
        });

        mSwitchVoiceMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Config.getInstance().getPageMode() == 4) {
                    ToastUtils.showToast("当前翻页模式不支持音量键翻页！");
                    mSwitchVoiceMode.setChecked(false);
                    return;
                }
                if (isChecked) {
                    Config.getInstance().setVoicePageMode(2);
                } else {
                    Config.getInstance().setVoicePageMode(1);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The brightness is only written when the app holds permission to change system
                // settings; without it, moving the slider has no effect on the screen.
                if (Settings.System.canWrite(mContext)) {
                    ScreenBrightnessHelper.setBrightness(mContext, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // On API 23 and above, starting a drag without the write-settings permission opens
                // a confirmation dialog whose confirm action opens that permission's system screen
                // for this package. With the permission granted, it calls closeAutoBrightness
                // whenever isAutoBrightness reports true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(mContext)) {
                        ShowSelDialog.showSelDlg(mContext, "您必须开启修改系统设置权限后才能调节亮度~", new DiaListener() {
                            @Override
                            public void diaSure() {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + mContext.getPackageName()));
                                mContext.startActivity(intent);
                            }
                        });
                    } else {
                        if (ScreenBrightnessHelper.isAutoBrightness(mContext))
                            ScreenBrightnessHelper.closeAutoBrightness(mContext);
                    }

                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // theme starts as the current theme, so a click whose id matches no case and no theme
        // button changes nothing.
        int theme = mTheme;
        switch (v.getId()) {
            case R.id.iv_add:
                // Each tap moves the size by 1 sp in px, clamped to 14 to 32 sp; at 32 sp a
                // further tap resets the value to 32 sp without calling the listener. mListener is
                // called without a null check here, so it must be set before these buttons are
                // tapped.
                miTextSize += DpUtil.sp2px(mContext, 1);
                if (miTextSize <= DpUtil.sp2px(mContext, 32)) {
                    mListener.onSizeChanged((int) miTextSize);
                    tvProgress.setText("" + DpUtil.px2sp(mContext, miTextSize));
                } else {
                    miTextSize = DpUtil.sp2px(mContext, 32);
                    tvProgress.setText("32");
                }
                break;
            case R.id.iv_minus:
                miTextSize -= DpUtil.sp2px(mContext, 1);
                if (miTextSize >= DpUtil.sp2px(mContext, 14)) {
                    mListener.onSizeChanged((int) miTextSize);
                    tvProgress.setText("" + DpUtil.px2sp(mContext, miTextSize));
                } else {
                    miTextSize = DpUtil.sp2px(mContext, 14);
                    tvProgress.setText("14");
                }
                break;
            // Spacing a, b and c use the base dimension plus 0, 20 and 40, select icon 0, 1 or 2,
            // store the value in Config and report it.
            case R.id.iv_space_a:
                float lineSpace = mContext.getResources().getDimension(R.dimen.reading_line_spacing);
                Config.getInstance().setLineSpace(lineSpace);
                setTypeSpace(0);
                mListener.onLineSpaceChanged(lineSpace);
                break;
            case R.id.iv_space_b:
                lineSpace = mContext.getResources().getDimension(R.dimen.reading_line_spacing) + 20;
                Config.getInstance().setLineSpace(lineSpace);
                setTypeSpace(1);
                mListener.onLineSpaceChanged(lineSpace);
                break;
            case R.id.iv_space_c:
                lineSpace = mContext.getResources().getDimension(R.dimen.reading_line_spacing) + 40;
                Config.getInstance().setLineSpace(lineSpace);
                setTypeSpace(2);
                mListener.onLineSpaceChanged(lineSpace);
                break;
            // The listener receives the button index (0, 1 or 2), while Config stores page mode 2,
            // 4 or 3.
            case R.id.tv_pagemode_a:
                setPageMode(0);
                mListener.onFlipStyleChanged(0);
                Config.getInstance().setPageMode(2);
                break;
            case R.id.tv_pagemode_b:
                setPageMode(1);
                mListener.onFlipStyleChanged(1);
                Config.getInstance().setPageMode(4);
                // If a switch was on, turning it off here runs its listener, which finds mode 4
                // already stored and shows its toast; both modes are then stored as 1 directly.
                mSwitchPageMode.setChecked(false);
                mSwitchVoiceMode.setChecked(false);
                Config.getInstance().setVoicePageMode(1);
                Config.getInstance().setToolPageMode(1);
                break;
            case R.id.tv_pagemode_c:
                setPageMode(2);
                Config.getInstance().setPageMode(3);
                mListener.onFlipStyleChanged(2);
                break;
            default:
                // The theme index is the position of the clicked button in mThemeBtns.
                for (int i = 0; i < mThemeBtns.length; i++) {
                    if (v.getId() == mThemeBtns[i].getId()) {
                        theme = i;
                        break;
                    }
                }

                if (theme != mTheme) {
                    setTheme(theme);
                    Config.getInstance().setBookBg(theme);
                }
                break;
        }
    }

    /**
     * Highlights the button at index type and resets the others; a type outside 0 to 2 leaves all
     * three in their default style.
     */
    private void setPageMode(int type) {
        for (int i = 0; i < mTextViews.length; i++) {
            if (i == type) {
                mTextViews[i].setBackground(mContext.getDrawable(R.drawable.circular_setting));
                mTextViews[i].setTextColor(mContext.getColor(R.color.themeTextColor));
            } else {
                mTextViews[i].setBackground(mContext.getDrawable(R.drawable.circular_setting_default));
                mTextViews[i].setTextColor(mContext.getColor(R.color.novel_text_color));
            }
        }
    }

    /**
     * The listener is only called once it has been set, which is why this method is also usable
     * during construction.
     */
    private void setTheme(int theme) {
        mTheme = theme;
        setCurThemeBtn();
        if (mListener != null)
            mListener.onThemeChanged(mTheme);
    }

    /**
     * mTheme must be 0 to 4 to index mThemeBtns. Each button background must be a
     * GradientDrawable, whose fill comes from the same index in mPopupColors; the current button
     * gets a theme-colored stroke and the rest a border-colored one.
     */
    private void setCurThemeBtn() {
        Button curBtn = mThemeBtns[mTheme];
        for (int i = 0; i < mThemeBtns.length; i++) {
            GradientDrawable drawable = (GradientDrawable) mThemeBtns[i].getBackground();
            //改变内部颜色
            drawable.setColor(mPopupColors[i]);
            if (mThemeBtns[i].getId() == curBtn.getId()) {
                drawable.setStroke(2, mContext.getColor(R.color.themeTextColor));
            } else {
                drawable.setStroke(2, mContext.getColor(R.color.boder_line));
            }
        }
    }

    private void initViews() {
        tvProgress = mConvertView.findViewById(R.id.tv_progress);
        ivAdd = mConvertView.findViewById(R.id.iv_add);
        ivMinus = mConvertView.findViewById(R.id.iv_minus);
        laySpce = mConvertView.findViewById(R.id.lay_space);
        layMore = mConvertView.findViewById(R.id.lay_more);
        layLight = mConvertView.findViewById(R.id.lay_light);
        seekBar = mConvertView.findViewById(R.id.light_seekbar);
        mSwitchPageMode = mConvertView.findViewById(R.id.switch_toolpagemode);
        mSwitchVoiceMode = mConvertView.findViewById(R.id.switch_voicepagemode);
        // The button order sets the theme indices 0 to 4 stored in Config and used to index
        // mPopupColors.
        mThemeBtns = new Button[]{
                mConvertView.findViewById(R.id.old_time_btn),
                mConvertView.findViewById(R.id.usual_btn),
                mConvertView.findViewById(R.id.eye_btn),
                mConvertView.findViewById(R.id.night_btn),
                mConvertView.findViewById(R.id.real_btn)
        };
        mTextViews = new TextView[]{
                mConvertView.findViewById(R.id.tv_pagemode_a),
                mConvertView.findViewById(R.id.tv_pagemode_b),
                mConvertView.findViewById(R.id.tv_pagemode_c)
        };

        mImageViews = new ImageView[]{
                mConvertView.findViewById(R.id.iv_space_a),
                mConvertView.findViewById(R.id.iv_space_b),
                mConvertView.findViewById(R.id.iv_space_c)
        };
        ivAdd.setOnClickListener(this);
        ivMinus.setOnClickListener(this);
    }

    private void initDatas() {
        // Fill colors for the five theme buttons, in the same order as mThemeBtns.
        mPopupColors = new int[]{
                Color.parseColor("#FBFBFB"),
                Color.parseColor("#F7E3B4"),
                Color.parseColor("#CBEDC0"),
                Color.parseColor("#27374C"),
                Color.parseColor("#F7E2B4")
        };
    }

    /**
     * Returns the selected theme index, 0 to 4.
     */
    public int getTheme() {
        return mTheme;
    }

    public interface OnSettingChangedListener {
        /**
         * size is the new font size in px, truncated from the float kept in miTextSize.
         */
        void onSizeChanged(int size);

        void onThemeChanged(int theme);

        /**
         * style is the page-mode button index 0 to 2, not the Config page mode value.
         */
        void onFlipStyleChanged(int style);

        /**
         * lineSpace is the base spacing dimension plus 0, 20 or 40.
         */
        void onLineSpaceChanged(float lineSpace);
    }

    /**
     * 跳转到权限设置界面
     */
    private void gotoMeizuPermission() {
        // If the vendor-specific permission screen cannot be started, the exception is caught and
        // the app details screen is opened instead.
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "mf.xs.bqg");
            mContext.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            mContext.startActivity(getAppDetailSettingIntent());
        }
    }

    /**
     * The component names a vendor permission manager screen; failure to start it falls back to
     * the app details screen.
     */
    private void gotoHuaweiPermission() {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            mContext.startActivity(getAppDetailSettingIntent());
        }
    }

    /**
     * 跳转到权限设置界面
     */
    private void gotoMiuiPermission() {
        // Two editor activities are tried in turn, each given this package's name, before falling
        // back to the app details screen.
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", mContext.getPackageName());
            mContext.startActivity(localIntent);
        } catch (Exception e) {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", mContext.getPackageName());
                mContext.startActivity(localIntent);
            } catch (Exception e1) { // 否则跳转到应用详情
                mContext.startActivity(getAppDetailSettingIntent());
            }
        }
    }


    /**
     * 获取应用详情页面intent
     */
    private Intent getAppDetailSettingIntent() {
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // Activity.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the standard app details action is used with a package: URI. At API 8 and
        // below, the legacy settings class is named with the package passed as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
        }
        return localIntent;
    }
}
