package cn.ralvenex.ipcall.util;

/** A fixed group of values read by index. */
public class Tuple<T> {

	private final T[] mItems;

	public Tuple(T[] items) {
		mItems = items;
	}

	public T get(int index) {
		return mItems[index];
	}
}
