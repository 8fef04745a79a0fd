package app.crosshair;

/**
 * Tab 眩光: the same grid as JianImgSetFragment, for the server's list key "cool_zx".
 */
public class ImgsetFragment extends JianImgSetFragment {
    @Override
    protected String listKey() {
        return "cool_zx";
    }
}
