/*
 * Collects the ads read from one VAST document, alongside the inherited version and error code.
 */
package com.mz.common.network.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST document: its version and the ads it holds.
 */
public class DataNTMovie extends DataNTCommon {

    private List<DataMovieAD> adList = new ArrayList<DataMovieAD>();

    public void clear() {
        clearResponse();
        // Assigns a new list instead of emptying the old one, so a list obtained earlier from
        // getAdList keeps its ads after clear.
        adList = new ArrayList<DataMovieAD>();
    }

    public void addAdList(DataMovieAD ad) {
        adList.add(ad);
    }

    public List<DataMovieAD> getAdList() {
        return adList;
    }

    @Override
    public String toString() {
        return "DataNTMovie [version=" + getVersion() + ", adList=" + adList + "]";
    }
}
