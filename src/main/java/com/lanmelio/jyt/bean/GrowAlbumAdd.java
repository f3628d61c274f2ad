/*
 * Payload that pairs a new album's attributes with the ids of its students. Once serialized, the
 * field names GrowAlbum and GrowAlbumStudentIDs become the keys.
 */
package com.lanmelio.jyt.bean;

import java.io.Serializable;

public class GrowAlbumAdd implements Serializable {

	private static final long serialVersionUID = 7548242935165459070L;

	public GrowAlbumAttrAdd GrowAlbum;
	public Object[] GrowAlbumStudentIDs;

	public GrowAlbumAdd(GrowAlbumAttrAdd growAlbum, Object[] growAlbumStudentIDs) {
		super();
		GrowAlbum = growAlbum;
		GrowAlbumStudentIDs = growAlbumStudentIDs;
	}

}
