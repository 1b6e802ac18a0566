/*
 * Stand-in for the speaker SDK's data holder of one folder on the speaker's card or disk (see
 * BluetoothControl in this folder): the path to it, as clusters and names, and the last entry read.
 */
package com.jieli.bluetoothcontrol;

import java.util.List;

public class FilePathItem {
    public static final int ROOT_CLUSTER = 0;
    public static final String ROOT_NAME = "/";

    public List<Integer> request_paths_intArray;
    public List<String> request_paths_strArray;
    public int had_FileOrFolder_index = -1;

    /** The root folder, with nothing read from it yet. */
    public static FilePathItem getDefaultRootItem() {
        return new FilePathItem();
    }
}
