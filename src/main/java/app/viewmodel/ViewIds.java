/*
 * Re-exports one generated view id resource as a constant in this package.
 */
package app.viewmodel;

import com.ralvotix.caregiver.R;

public final class ViewIds {
  public static final int viewId = R.id.view_tag_view_model_factory;
}
