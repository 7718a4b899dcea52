// Stand-in for Handmark PullToRefresh's ILoadingLayout: the header's text.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
