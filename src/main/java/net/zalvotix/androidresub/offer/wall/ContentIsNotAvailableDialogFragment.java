/*
 * Gets its callback by casting the host context when attached, inflates its own layout, and wires
 * two touch targets once the view exists. Only the OK path reports back to the host before
 * closing; the other target just closes.
 */
package net.zalvotix.androidresub.offer.wall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import net.zalvotix.androidresub.R;

/**
 * Full-screen untitled dialog. Tapping the clickable area dismisses it; tapping the OK button
 * notifies the host listener and dismisses it.
 */
public class ContentIsNotAvailableDialogFragment extends AppCompatDialogFragment {

  private ContentIsNotAvailableListener listener;

  public static ContentIsNotAvailableDialogFragment newInstance() {
    return new ContentIsNotAvailableDialogFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host context must implement ContentIsNotAvailableListener, or this cast throws
    // ClassCastException and the attach fails. The reference is kept for the OK handler below.
    listener = (ContentIsNotAvailableListener) context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The style is set here, before the dialog is built, so the untitled full-screen theme applies
    // to it.
    setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragment);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment machinery adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.content_is_not_available_dialog_fragment,
        container,
        false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    view
        .findViewById(R.id.clickableArea)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(final View view) {
                dismiss();
              }
            });
    view
        .findViewById(R.id.ok)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(final View view) {
                // The host is notified first, while the dialog is still showing, and only then is
                // it dismissed.
                listener.onContentIsNotAvailableOkClick();
                dismiss();
              }
            });
  }

  //===== PUBLIC CONTENT NOT AVAILABLE LISTENER =================================================================================================================================================================

  public interface ContentIsNotAvailableListener {

    /**
     * Called once for each tap on the OK button, just before the dialog closes.
     */
    void onContentIsNotAvailableOkClick();

  }
}
