// Stand-in for the Box Android SDK (not served): what a finished download returns (the callers keep nothing
// of it; the file is written to the target they gave).
package com.box.androidsdk.content.models;

public class BoxDownload {
}
