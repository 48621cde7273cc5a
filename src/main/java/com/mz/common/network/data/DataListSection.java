/*
 * A named ArrayList type holding the sections of a package-targeting response.
 */
package com.mz.common.network.data;

import java.util.ArrayList;

public class DataListSection extends ArrayList<DataSection> {
}
