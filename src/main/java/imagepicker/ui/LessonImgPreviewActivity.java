/*
 * Full-screen pager for previewing a list of images passed in the launching intent. onCreate
 * inflates the layout, then initView finds the views and wires the back button and page counter,
 * and only then does initData load the items and attach the adapter. That order matters because
 * initData writes to tv_number and to mViewPager, which initView looks up. A tap on a photo
 * toggles the top bar between shown and hidden, switching the system UI between layout-fullscreen
 * and fullscreen. The counter text uses the shared size field, set once from the item list.
 */
package imagepicker.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imagepicker.R;

import imagepicker.ImagePicker;
import imagepicker.adapter.ImagePageAdapter;
import imagepicker.bean.ImageItem;
import imagepicker.loader.GlideImageLoader;
import imagepicker.util.Utils;
import imagepicker.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 强化助学的大图预览
 */
public class LessonImgPreviewActivity extends BaseActivity {

    private ImagePicker imagePicker;
    private View lesson_bar;
    private View btn_lesson_back;
    private ViewPagerFixed mViewPager;
    private ImagePageAdapter mAdapter;
    private ArrayList<ImageItem> mImageItems;
    /**
     * Starting page; nothing reassigns it, so the preview opens at the first image.
     */
    private int mCurrentPosition = 0;
    private View lesson_content;
    private TextView tv_number;
    /**
     * Image count shown as the counter's denominator; it is 0 until initData reads the list.
     */
    private int size = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_preview);
        initView();
        initData();
    }

    private void initView(){
        mViewPager = (ViewPagerFixed) findViewById(R.id.viewpager_lesson);
        lesson_bar = findViewById(R.id.lesson_bar);
        btn_lesson_back = findViewById(R.id.btn_lesson_back);
        lesson_content = findViewById(R.id.lesson_content);
        tv_number = (TextView) findViewById(R.id.tv_number);
        // From KitKat on, the bar is pushed down by the status bar height so that it sits below
        // the status bar instead of under it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lesson_bar.getLayoutParams();
            params.topMargin =   Utils.getStatusHeight(this);
            lesson_bar.setLayoutParams(params);
        }
        btn_lesson_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so with 5 images the third page shows "3/5".
                tv_number.setText(position+1+"/"+size);
            }
        });
    }
    private void initData(){
        // The intent must carry an ArrayList of ImageItem under "extra_image_items"; if it is
        // absent, the size() call below throws a NullPointerException.
        mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");
        size = mImageItems.size();
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());

        mAdapter = new ImagePageAdapter(this, mImageItems);
        mAdapter.setPhotoViewClickListener(new ImagePageAdapter.PhotoViewClickListener() {
            @Override
            public void OnPhotoTapListener(View view, float v, float v1) {
                onImageSingleTap();
            }
        });
        mViewPager.setAdapter(mAdapter);
        // false skips the scroll animation. Because page 0 is already current, onPageSelected does
        // not run here, so the counter is set by hand on the next line.
        mViewPager.setCurrentItem(mCurrentPosition, false);
        tv_number.setText(mCurrentPosition+1+"/"+size);
    }

    public void onImageSingleTap() {
        // The bar's visibility is the toggle state. If the bar is visible, it is hidden, the
        // status bar tint is cleared and fullscreen is requested; if it is gone, the reverse
        // happens.
        if(lesson_bar.getVisibility()==View.VISIBLE){
            lesson_bar.setAnimation(AnimationUtils.loadAnimation(LessonImgPreviewActivity.this, R.anim.top_out));
            lesson_bar.setVisibility(View.GONE);
            tintManager.setStatusBarTintResource(R.color.transparent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // SYSTEM_UI_FLAG_FULLSCREEN hides the status bar, while LAYOUT_FULLSCREEN below
                // shows it again but keeps content laid out beneath it; both flags need Jelly Bean
                // or later.
                lesson_content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }else{
            lesson_bar.setAnimation(AnimationUtils.loadAnimation(LessonImgPreviewActivity.this, R.anim.top_in));
            lesson_bar.setVisibility(View.VISIBLE);
            tintManager.setStatusBarTintResource(R.color.status_bar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                lesson_content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }
}
