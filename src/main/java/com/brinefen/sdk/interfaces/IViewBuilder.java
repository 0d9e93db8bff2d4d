package com.brinefen.sdk.interfaces;

import android.os.Bundle;

import com.brinefen.sdk.activity.ContainerActivity;

/**
 * Builds the view that a ContainerActivity shows, from its launch Bundle.
 */
public interface IViewBuilder {
    IContainerView create(ContainerActivity activity, Bundle data);
}
