package android.support.v7.d;

public final class R {
	public static final class styleable {
		public static final int[] RecyclerView = { 0x010100c4, 0x7f010112,
				0x7f010113, 0x7f010114, 0x7f010115 };
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 1;
		public static final int RecyclerView_reverseLayout = 3;
		public static final int RecyclerView_spanCount = 2;
		public static final int RecyclerView_stackFromEnd = 4;
	}
}
