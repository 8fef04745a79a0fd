/*
 * Bottom sheet dialog whose title, icon, button texts and content kind come from the five-argument
 * constructor. onCreateView inflates bottom_sheet_layout and caches its widgets in fields. It sets
 * up the toolbar with a close item, shows only the buttons that have text and reveals one content
 * widget. The getters, setCustomView and resetDialog rely on those cached fields, so they act only
 * after onCreateView has run. onStart opens the sheet fully expanded, and onDismiss tells the
 * registered close listener.
 */
package app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.norvefen.zxzs.R;

/**
 * Shows the one content widget picked by contentType, with optional buttons and a close item.
 * Title and contentType must both be non-empty, or onCreateView calls dismiss() and returns null.
 */
public class BottomSheetMessage extends BottomSheetDialogFragment {
  /**
   * Defaults of "" mean a fragment made with the no-argument constructor has no title or content
   * kind, so it dismisses itself in onCreateView.
   */
  private String title = "";
  private int navigationIconRes;
  private String positiveText;
  private String negativeText;
  private String contentType = "";

  public interface SheetCloseListener {
    void onSheetClosed();
  }

  private SheetCloseListener closeListener;
  private ViewGroup container;
  private MaterialToolbar toolbar;
  private TextInputLayout editTextLayout;
  private Slider slider;
  private TextView textView;
  private ImageView imageView;
  private ListView listView;
  private MaterialButton positiveButton;
  private MaterialButton negativeButton;

  public BottomSheetMessage() {}


  private boolean darkTheme = false;
  /**
   * Set at the end of onCreateView so setDarkTheme knows the toolbar exists and can tint at once;
   * before that, tinting waits for onCreateView.
   */
  private boolean viewCreated = false;

  /**
   * Tints the toolbar's first menu item white in dark mode; mutate() gives this icon its own
   * drawable state, so other uses of the same resource keep their color.
   */
  private void tintMenuIcon() {
    if (toolbar != null && darkTheme) {
      MenuItem menuItem = toolbar.getMenu().getItem(0);
      if (menuItem != null && menuItem.getIcon() != null) {
        Drawable icon = menuItem.getIcon().mutate();
        icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
      }
    }
  }

  /**
   * The style only applies to a dialog created after this call. Passing false only stops future
   * tinting; it does not restore a light style that was already set.
   */
  public void setDarkTheme(boolean isDark) {
    this.darkTheme = isDark;
    if (isDark) {
      setStyle(STYLE_NORMAL, com.google.android.material.R.style.Base_Theme_Material3_Dark_BottomSheetDialog);
    }
    if (viewCreated) {
      tintMenuIcon();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (title == null || title.isEmpty() || contentType == null || contentType.isEmpty()) {
      dismiss();
      return null;
    }
    View view = inflater.inflate(R.layout.bottom_sheet_layout, container, false);
    toolbar = view.findViewById(R.id.BD_toolbar);
    textView = view.findViewById(R.id.BD_textContent);
    imageView = view.findViewById(R.id.BD_imageContent);
    slider = view.findViewById(R.id.BD_sliderContent);
    editTextLayout = view.findViewById(R.id.BD_editTextContent);
    listView = view.findViewById(R.id.BD_listViewContent);
    positiveButton = view.findViewById(R.id.BD_button1);
    negativeButton = view.findViewById(R.id.BD_button2);
    this.container = view.findViewById(R.id.BD_container);

    toolbar.setTitle(title);

    int defaultIcon = R.drawable.ic_comment_black_24dp;
    // A navigationIconRes of 0 means none was given, so the comment icon is used.
    toolbar.setNavigationIcon(navigationIconRes != 0 ? navigationIconRes : defaultIcon);

    // The close item is tinted with the theme's colorOnSurface when the theme defines it, and it
    // dismisses the sheet when tapped.
    MenuItem closeItem = toolbar.getMenu().add("关闭");
    closeItem.setIcon(R.drawable.ic_close_black_24dp);
    closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    TypedValue typedValue = new TypedValue();
    if (requireContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorOnSurface, typedValue, true)) {
      int color = typedValue.data;
      Log.d("TAG", "onCreateView: " + color);
      closeItem.getIcon().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
    closeItem.setOnMenuItemClickListener(menuItem -> {
      dismiss();
      return true;
    });
    // Each button is shown only when its text is non-empty; for example, a null negativeText hides
    // the second button.
    if (positiveText != null && !positiveText.isEmpty()) {
      positiveButton.setText(positiveText);
      positiveButton.setVisibility(View.VISIBLE);
    } else {
      positiveButton.setVisibility(View.GONE);
    }
    if (negativeText != null && !negativeText.isEmpty()) {
      negativeButton.setText(negativeText);
      negativeButton.setVisibility(View.VISIBLE);
    } else {
      negativeButton.setVisibility(View.GONE);
    }
    // Text is set again on both buttons whatever their visibility, so a hidden button holds null
    // or empty text.
    positiveButton.setText(positiveText);
    negativeButton.setText(negativeText);


    if (contentType == null) contentType = "SHOW_VIEW";
    // Each of the five names reveals one widget. Any other value, such as "SHOW_VIEW", matches no
    // case and leaves every widget at its layout visibility.
    switch (contentType) {
      case "SHOW_TEXT":
        textView.setVisibility(View.VISIBLE);
        break;
      case "SHOW_IMAGE":
        imageView.setVisibility(View.VISIBLE);
        break;
      case "SHOW_SLIDER":
        slider.setVisibility(View.VISIBLE);
        break;
      case "SHOW_LIST":
        listView.setVisibility(View.VISIBLE);
        break;
      case "SHOW_EDITTEXT":
        editTextLayout.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }

    viewCreated = true;
    tintMenuIcon();
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // getDialog() is cast to BottomSheetDialog, so this fragment's dialog must be one. When
    // design_bottom_sheet is found, it is passed STATE_EXPANDED.
    Dialog dialog = getDialog();
    if (dialog != null) {
      View bottomSheet = ((BottomSheetDialog) dialog).findViewById(com.google.android.material.R.id.design_bottom_sheet);
      if (bottomSheet != null) {
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      }
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (closeListener != null) {
      closeListener.onSheetClosed();
    }
  }

  /**
   * Does nothing before onCreateView, while container is null; after that, it replaces every child
   * of the container with newView and shows it.
   */
  public void setCustomView(View newView) {
    if (container != null && newView != null) {
      container.removeAllViews();
      container.addView(newView);
      container.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Stops cancelling by back press or outside touch and removes the close item, so the sheet then
   * closes only through code such as dismiss(). toolbar must already be set.
   */
  public void resetDialog() {
    Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.setCancelable(false);
      dialog.setCanceledOnTouchOutside(false);
      toolbar.getMenu().clear();
    }
  }

  public void setOnSheetCloseListener(SheetCloseListener closeListener) {
    this.closeListener = closeListener;
  }

  /**
   * These getters return null until onCreateView has cached the widgets.
   */
  public TextInputLayout getEditTextLayout() { return editTextLayout; }

  public ImageView getImageView() { return imageView; }

  public ListView getListView() { return listView; }

  public MaterialButton getPositiveButton() { return positiveButton; }

  public MaterialButton getNegativeButton() { return negativeButton; }

  public Slider getSlider() { return slider; }

  public TextView getTextView() { return textView; }

  /**
   * Title and contentType must be non-empty for the sheet to show; an empty or null positiveText
   * or negativeText hides that button.
   */
  public BottomSheetMessage(String title, int navigationIconRes, String positiveText, String negativeText, String contentType) {
    this.title = title;
    this.navigationIconRes = navigationIconRes;
    this.positiveText = positiveText;
    this.negativeText = negativeText;
    this.contentType = contentType;
  }
}
