/*
 * Holds an array of SizesWithDetail, and the getter returns the same reference the setter stored.
 */
package com.garsanor.dropp.Model;

public class Sizes {
	private SizesWithDetail[] sizesWithDetail;

    public SizesWithDetail[] getSizesWithDetail ()
    {
        return sizesWithDetail;
    }

    public void setSizesWithDetail (SizesWithDetail[] sizesWithDetail)
    {
        this.sizesWithDetail = sizesWithDetail;
    }
}
