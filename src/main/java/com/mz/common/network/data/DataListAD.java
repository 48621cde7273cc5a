/*
 * A named ArrayList type holding one section's ad groups.
 */
package com.mz.common.network.data;

import java.util.ArrayList;

public class DataListAD extends ArrayList<DataAD> {
}
