/*
 * Holds a package-targeting response: package info and a section count as text, plus the sections
 * with their ad groups.
 */
package com.mz.common.network.data;

/**
 * Package-targeting response: the ad groups of each section with their package lists.
 */
public class DataNTPkgAgList extends DataNTCommon {

    private String package_info = "";
    private String section_count = "";
    private DataListSection listSection = new DataListSection();

    /**
     * Resets the common fields and this class's own, then assigns a new section list, so a list
     * obtained earlier keeps its sections.
     */
    public void clear() {
        clearResponse();
        package_info = "";
        section_count = "";
        listSection = new DataListSection();
    }

    public void setPackage_info(String package_info) {
        this.package_info = package_info;
    }

    public void setSection_count(String section_count) {
        this.section_count = section_count;
    }

    public DataListSection getListSection() {
        return listSection;
    }

    /**
     * Replaces the list reference outright; later calls to getListSection return the new object,
     * not the one fetched before.
     */
    public void setListSection(DataListSection listSection) {
        this.listSection = listSection;
    }

    @Override
    public String toString() {
        return "DataNTPkgAgList [version=" + getVersion() + ", error_code=" + getError_code()
                + ", section_count=" + section_count + ", listSection=" + listSection
                + ", package_info=" + package_info + "]";
    }
}
