/*
 * Carries one news entry as a plain mutable data holder, and implements Serializable so it can go
 * through Java serialization. Six constructors each fill a different subset of the fields.
 * Anything a constructor omits keeps the Java default of null, false or 0 until a setter assigns
 * it. Getters and setters read and write the fields directly, with no validation or copying, so
 * lists and strings are shared with whoever supplied them.
 */
package com.dorsalia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsItem implements Serializable {

	private String id;
	private String title;
	private String content;
	private String imageUrl;
	private String createTime;
	private String introduction;
	/**
	 * Stored by reference from the constructor or setter. It is null only when a caller passes
	 * null, because the one constructor without a list parameter creates an empty ArrayList.
	 */
	private List<TagsItem> tagList;
	/**
	 * Read through getIsRead and written through setRead, whose names do not follow the same
	 * pattern.
	 */
	private boolean isRead;
	/**
	 * Set only by three of the constructors and by setIsRed; every other construction path leaves
	 * it 0.
	 */
	private int isRed;
	private int viewType;
	private String platformId;
	private String itemId;
	private String columnId;
	
	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}


	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}


	/**
	 * Assigned only by the constructor that takes an isTop argument and by setIsTop, so it stays 0
	 * for every other construction path.
	 */
	private int isTop;
	
	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	/**
	 * Leaves viewType, isRed and isTop at 0, and platformId, itemId and columnId null.
	 */
	public NewsItem(String id, String title, String content, String imageUrl,
			String createTime, String introduction, List<TagsItem> tagList,
			boolean isRead) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.createTime = createTime;
		this.introduction = introduction;
		this.tagList = tagList;
		this.isRead = isRead;
	}

	public NewsItem(String id, String title, String content, String imageUrl,
			String createTime, String introduction, List<TagsItem> tagList,
			boolean isRead, int isRed) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.createTime = createTime;
		this.introduction = introduction;
		this.tagList = tagList;
		this.isRead = isRead;
		this.isRed = isRed;
	}	

	/**
	 * The only constructor that builds its own tag list, so getTagList returns an empty,
	 * modifiable list rather than null for items created here. itemId, columnId and isTop stay
	 * unset.
	 */
	public NewsItem(String id, String title, String content, String imageUrl,
			String createTime, String introduction, int viewType,
			boolean isRead, int isRed, String platformId) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.createTime = createTime;
		this.introduction = introduction;
		this.tagList = new ArrayList<TagsItem>();
		this.isRead = isRead;
		this.isRed = isRed;
		this.viewType = viewType;
		this.platformId = platformId;
	}	
	/**
	 * The capitalised IsRead parameter is copied into isRead. isRed and isTop remain 0 and the
	 * three id fields beyond id remain null.
	 */
	public NewsItem(String id, String title, String content, String imageUrl,
			String createTime, String introduction, List<TagsItem> tagList,
			int viewType,boolean IsRead) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.createTime = createTime;
		this.introduction = introduction;
		this.tagList = tagList;
		this.viewType = viewType;
		this.isRead=IsRead;
	}
		
	/**
	 * Fills every field except isRed and isTop, which remain 0.
	 */
	public NewsItem(String id, String title, String content, String imageUrl,
			String createTime, String introduction, List<TagsItem> tagList,
			int viewType,boolean IsRead, String platformId, String itemId,String columnId) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.createTime = createTime;
		this.introduction = introduction;
		this.tagList = tagList;
		this.viewType = viewType;
		this.isRead=IsRead;
		this.platformId=platformId;
		this.itemId=itemId;
		this.columnId=columnId;
	}	
	public NewsItem(String id, String title, String content, String imageUrl,
			String createTime, String introduction, List<TagsItem> tagList,
			boolean isRead, int isRed, int isTop) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.createTime = createTime;
		this.introduction = introduction;
		this.tagList = tagList;
		this.isRead = isRead;
		this.isRed = isRed;
		this.isTop = isTop;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it also change this item.
	 */
	public List<TagsItem> getTagList() {
		return tagList;
	}

	public void setTagList(List<TagsItem> tagList) {
		this.tagList = tagList;
	}

	
	public boolean getIsRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getIsRed() {
		return isRed;
	}

	public void setIsRed(int isRed) {
		this.isRed = isRed;
	}

	
	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}
}
