/*
 * An image view from the shape-image library that is always square. The parent measures it as
 * usual, and then the measured height is replaced with the measured width.
 */
package one.sarlvalleycom.worketplace.Classes;

import android.content.Context;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;

public class SquareImageView extends PorterShapeImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        // The height follows the width: a 300-pixel-wide slot gives 300x300, whatever height the
        // parent offered.
        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
