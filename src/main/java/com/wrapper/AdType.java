/*
 * Ad sources that AdManager alternates between when one fails to load.
 */
package com.wrapper;

enum AdType
{
	Admob,
	Indo,
}
