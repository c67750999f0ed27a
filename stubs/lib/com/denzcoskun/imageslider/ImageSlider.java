// Stand-in for ImageSlideshow's slider (com.github.denzcoskun:ImageSlideshow, served only by JitPack):
// a horizontal strip showing each slide's image, loaded with Picasso, and its title.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.denzcoskun.imageslider.models.SlideModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageSlider extends HorizontalScrollView {
    private final LinearLayout strip;

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public void setImageList(List<SlideModel> slides, boolean centerCrop) {
        strip.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        for (SlideModel slide : slides) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(getContext());
            image.setScaleType(centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            page.addView(image, new LinearLayout.LayoutParams(width, 0, 1f));
            Picasso.get().load(slide.getImageUrl()).into(image);
            if (slide.getTitle() != null) {
                TextView title = new TextView(getContext());
                title.setText(slide.getTitle());
                page.addView(title);
            }
            strip.addView(page, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        }
    }
}
