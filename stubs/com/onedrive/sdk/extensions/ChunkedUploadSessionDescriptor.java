// Stand-in for the OneDrive SDK (not served): what an upload session is created with (nothing is needed here).
package com.onedrive.sdk.extensions;

public class ChunkedUploadSessionDescriptor {
}
