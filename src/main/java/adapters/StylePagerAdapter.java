/*
 * Supplies the eleven pages of a ViewPager2: position 0 builds a TextStyleFragment and positions 1
 * to 10 each build an image-set fragment. FragmentStateAdapter asks createFragment for a page when
 * it is needed, so every call returns a new instance.
 */
package adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.crosshair.ChickenImageFragment;
import app.crosshair.CoolColorFragment;
import app.crosshair.FeatherImageFragment;
import app.crosshair.GradientImgsetFragment;
import app.crosshair.ImageSetFragment;
import app.crosshair.ImgsetFragment;
import app.crosshair.ImgsetHeadFragment;
import app.crosshair.ImgsetJianFragment;
import app.crosshair.JianImgSetFragment;
import app.crosshair.ZxImgSetFragment;

/**
 * Pages of Activity_Favorites: 0 is the shared text crosshairs, 1-10 the image sets in the order
 * Activity_Imgset shows them.
 */
public class StylePagerAdapter extends FragmentStateAdapter {

    public StylePagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        // The default branch serves position 10; because getItemCount is 11, no position above 10
        // is ever requested.
        switch (position) {
            case 0: return new TextStyleFragment();
            case 1: return new ImageSetFragment();
            case 2: return new ImgsetHeadFragment();
            case 3: return new ChickenImageFragment();
            case 4: return new ZxImgSetFragment();
            case 5: return new GradientImgsetFragment();
            case 6: return new FeatherImageFragment();
            case 7: return new CoolColorFragment();
            case 8: return new ImgsetFragment();
            case 9: return new ImgsetJianFragment();
            default: return new JianImgSetFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must equal the number of pages createFragment can build, counting the default branch.
        return 11;
    }
}
