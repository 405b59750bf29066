package com.renreria.GraffitiText;

/**
 * The text editor's StickerTask_graffiti: bakes the text sticker onto the image.
 */
public abstract class StickerTask_text extends StickerTask_graffiti {
    public StickerTask_text(GraffitiEditImage_text_Activity activity) {
        super(activity.mainImage);
    }
}
