/*
 * Describes one preview row for ProcessImageAdapter: the source image path, the label shown under
 * it, and two ints. ProcessImageAdapter appends type_index and current_pos to the path to form its
 * memory-cache key, and it also uses type_index to choose the highlighted row.
 */
package com.renreria.tinyscanfree.MoreBacthProcess;

public class Process_SmallImage_dao {

	private String image_path;
	private String process_type_name;
	private int type_index;
	private int current_pos;

	public int getCurrent_pos() {
		return current_pos;
	}

	public void setCurrent_pos(int current_pos) {
		this.current_pos = current_pos;
	}

	public int getType_index() {
		return type_index;
	}

	public void setType_index(int type_index) {
		this.type_index = type_index;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public String getProcess_type_name() {
		return process_type_name;
	}

	public void setProcess_type_name(String process_type_name) {
		this.process_type_name = process_type_name;
	}

	/**
	 * current_pos stays 0 here, so the cache key ends in "0"; for example, type_index 3 gives the
	 * path followed by "30".
	 */
	public Process_SmallImage_dao(String image_path, String process_type_name, int type_index) {
		this.image_path = image_path;
		this.process_type_name = process_type_name;
		this.type_index = type_index;
	}
	public Process_SmallImage_dao(String image_path, String process_type_name, int type_index,int current_pos) {
		this.image_path = image_path;
		this.process_type_name = process_type_name;
		this.type_index = type_index;
		this.current_pos = current_pos;
	}

	@Override
	public String toString() {
		return "Process_SmallImage_dao{" +
				"image_path='" + image_path + '\'' +
				", process_type_name='" + process_type_name + '\'' +
				", type_index=" + type_index +
				", current_pos=" + current_pos +
				'}';
	}
}
