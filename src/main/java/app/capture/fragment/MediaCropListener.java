/*
 * Watches a view group's children and switches each ImageView added to it to center-crop scaling;
 * other children and removals are ignored.
 */
package app.capture.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MediaCropListener implements ViewGroup.OnHierarchyChangeListener
{

    public MediaCropListener(NativeAdFragment fragment)
    {
    }

    @Override
    public void onChildViewAdded(View parent, View child)
    {
        if(child instanceof ImageView){
            try {
                ImageView imageView = (ImageView) child;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Layout is requested so the new scale type takes effect on the next pass.
                imageView.requestLayout();
            }catch(IllegalStateException e){

            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child)
    {
    }
}
