/*
 * Attributes for a new album. The constructor takes createPersonType, then createPersonID and
 * clzssID, with visibleRange last. This order differs from the field declarations, so callers must
 * follow the signature.
 */
package com.lanmelio.jyt.bean;

import java.io.Serializable;

public class GrowAlbumAttrAdd implements Serializable {

	private static final long serialVersionUID = 7548242935165459070L;

	public String Name;

	public Integer VisibleRange;

	public Integer CreatePersonType;

	public Long CreatePersonID;

	public Long ClzssID;

	public GrowAlbumAttrAdd(String name, Integer createPersonType, Long createPersonID, Long clzssID,
			Integer visibleRange) {
		super();
		this.Name = name;
		this.CreatePersonType = createPersonType;
		this.CreatePersonID = createPersonID;
		this.ClzssID = clzssID;
		this.VisibleRange = visibleRange;
	}
}
