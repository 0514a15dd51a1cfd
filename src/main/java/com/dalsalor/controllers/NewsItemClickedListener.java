/*
 * Callback that receives the content item of a tapped trend-list entry.
 */
package com.dalsalor.controllers;

import com.dalsalor.model.KSDStandardItem;

public interface NewsItemClickedListener {
    void newsItemClicked(KSDStandardItem item);
}
