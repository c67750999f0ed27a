// Stand-in for ImageSlideshow's slide (com.github.denzcoskun:ImageSlideshow, served only by JitPack).
package com.denzcoskun.imageslider.models;

public class SlideModel {
    final String imageUrl;
    final String title;

    public SlideModel(String imageUrl) {
        this(imageUrl, null);
    }

    public SlideModel(String imageUrl, String title) {
        this.imageUrl = imageUrl;
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
