// Stand-in for the OneDrive SDK (not served): the children of a folder (all of them, in one page).
package com.onedrive.sdk.extensions;

import java.util.List;

public interface IItemCollectionPage {
    List<Item> getCurrentPage();
}
