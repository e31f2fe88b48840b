/*
 * Only the two-argument constructor exists, the one layout inflation uses, so the view can be
 * declared in XML but not made in code from a context alone.
 */
package telvivio.sirez.com.telvivio.customGif;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The view of a word's animated picture. The word screens declare it but show the picture through
 * Glide into their own ImageView, so it adds nothing to an image view.
 */
public class GifDecoderView extends AppCompatImageView {

    public GifDecoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
