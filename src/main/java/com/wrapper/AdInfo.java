/*
 * Holds the remote ad configuration and parses it from a UTF-8 JSON stream with JsonReader.
 * parseJson reads one top-level object, matches known keys to fields and skips the rest, and each
 * list key becomes an array of AdItem objects. Keys that are absent leave the field defaults in
 * place, so a parsed object with no known keys equals what getEmptyAdInfo returns.
 */
package com.wrapper;

import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class AdInfo
{
	public int RotationTime = 180;
	public int SelfAdRank = 0;

	public Date Timestamp = new Date(0);
	public List<AdItem> BannerItems = new ArrayList<AdItem>();
	public List<AdItem> InterstitialItems = new ArrayList<AdItem>();

	private AdInfo()
	{
	}

	public static AdInfo getEmptyAdInfo()
	{
		return new AdInfo();
	}

	public static AdInfo parseJson(InputStream in) throws IOException
	{
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		// Closing the reader in finally also closes the underlying stream, even when parsing
		// throws, so callers need not close it.
		try {
			return readList(reader);
		} finally {
			reader.close();
		}
	}

	private static AdInfo readList(JsonReader reader) throws IOException
	{
		AdInfo result = new AdInfo();

		reader.beginObject();

		while (reader.hasNext()) {
			String token = reader.nextName();

			if(token.equals("timestamp"))
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// A value that doesn't match yyyy-MM-dd is ignored, and Timestamp keeps its epoch
				// default.
				try {
					result.Timestamp = dateFormat.parse(reader.nextString());
				} catch (ParseException e) {
				}
			}
			else if(token.equals("ad rank"))
			{
				result.SelfAdRank = reader.nextInt();
			}
			else if(token.equals("rotation time"))
			{
				result.RotationTime = reader.nextInt();
			}
			else if(token.equals("banner list"))
			{
				result.BannerItems = readAdItemArray(reader);
			}
			else if(token.equals("interstitial list"))
			{
				result.InterstitialItems = readAdItemArray(reader);
			}
			else
			{
				reader.skipValue();
			}
		}

		reader.endObject();
		return result;
	}

	private static List<AdItem> readAdItemArray(JsonReader reader) throws IOException
	{
		List<AdItem> list = new ArrayList<AdItem>();

		reader.beginArray();

		while (reader.hasNext())
		{
			list.add(readAdItem(reader));
		}

		reader.endArray();
		return list;
	}

	/**
	 * Reads one object; an item without an id or image key keeps that field null.
	 */
	private static AdItem readAdItem(JsonReader reader) throws IOException
	{
		AdItem item = new AdItem();

		reader.beginObject();

		while(reader.hasNext())
		{
			String token = reader.nextName();
			if(token.equals("id"))
			{
				item.Id = reader.nextString();
			}
			else if(token.equals("image"))
			{
				item.Image = reader.nextString();
			}
			else
			{
				reader.skipValue();
			}
		}

		reader.endObject();
		return item;
	}
}
