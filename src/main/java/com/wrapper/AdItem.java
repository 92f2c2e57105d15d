/*
 * One ad entry parsed by AdInfo: its id and image string.
 */
package com.wrapper;

class AdItem
{
	public String Id;
    public String Image;
}
