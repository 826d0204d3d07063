/*
 * Holds the test groups parsed for one ad part and picks one group's ordered list of ad ids at
 * random, weighted by each group's rate. creatLevelAdisBuild hands construction to
 * LevelTestGroupUtils, which stores the declared group count first and then appends groups in
 * order. Each getIdlist call makes a fresh draw. TestGroupInfo carries a group's rate, bottom-fill
 * flag and level list, and IdsInfo carries one level's ad type, id, level number and group number.
 */
package com.miribex.levelad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LevelAdIdsBuild {

	/**
	 * Groups keep insertion order, so index i holds the group the parser numbered i + 1.
	 */
	private List<TestGroupInfo> testGroupInfos = new ArrayList<TestGroupInfo>();
	/**
	 * Comes from the config's declared count, not from how many groups were actually added.
	 */
	private int testGroupCount;
	private String partAdName;

	public LevelAdIdsBuild(String partadname) {
		this.partAdName = partadname;
	}

	public void addTestGroupInfo(TestGroupInfo info) {
		testGroupInfos.add(info);
	}

	/**
	 * Weighted random pick. Rates 20, 30, 50 give cumulative bounds 20, 50, 100; a draw of 35 is
	 * the first value below 50, so the second group is chosen. Returns null when the rates sum to
	 * zero or less. Reads testGroupCount entries, or only the groups added when parsing stopped
	 * before the count was reached.
	 */
	public List<IdsInfo> getIdlist() {
		int groupcount = Math.min(getTestGroupCount(), testGroupInfos.size());
		int sum = 0;
		List<Integer> rates = new ArrayList<Integer>();
		for (int i = 0; i < groupcount; i++) {
			sum += testGroupInfos.get(i).getGroupRate();
			rates.add(new Integer(sum));
		}
		if (sum <= 0) {
			return null;
		}
		Random random = new Random();
		// nextInt(sum) yields 0 to sum - 1, so each group wins with a share equal to its rate. A
		// group with rate 0 adds the same bound as the one before it, so it is never chosen.
		int line = random.nextInt(sum);
		for (int i = 0; i < rates.size(); i++) {
			if (line < rates.get(i).intValue()) {
				return testGroupInfos.get(i).getIdsInfos();
			}
		}
		return null;
	}

	public String getPartAdName() {
		return partAdName;
	}

	public int getTestGroupCount() {
		return testGroupCount;
	}

	public void setTestGroupCount(int testGroupCount) {
		this.testGroupCount = testGroupCount;
	}

	/**
	 * 每用户出现在其中一个测试组中
	 *
	 * @param ctx
	 */
	public static LevelAdIdsBuild creatLevelAdisBuild(Context ctx, String partadname) {
		// Reparses the current JSON on every call. It never returns null; when the config is
		// missing or malformed it returns a build with no groups, whose getIdlist returns null.
		return LevelTestGroupUtils.getIntPartAdLevelBuild(ctx, partadname);
	}

	public static class TestGroupInfo {
		private int groupIndex;// 组号
		private int groupRate;// 比率
		private int levelCount;// 数量
		/**
		 * Filled in level order, level 1 first, so callers can try ids front to back.
		 */
		private List<IdsInfo> idsInfos = new ArrayList<IdsInfo>();
		private boolean isBottomfill;

		public void addidsinfo(IdsInfo info) {
			idsInfos.add(info);
		}

		public int getGroupIndex() {
			return groupIndex;
		}

		public int getGroupRate() {
			return groupRate;
		}

		public List<IdsInfo> getIdsInfos() {
			return idsInfos;
		}

		public int getLevelCount() {
			return levelCount;
		}

		public boolean isBottomfill() {
			return isBottomfill;
		}

		public void setBottomfill(boolean isBottomfill) {
			this.isBottomfill = isBottomfill;
		}


		public void setGroupIndex(int groupIndex) {
			this.groupIndex = groupIndex;
		}

		public void setGroupRate(int groupRate) {
			this.groupRate = groupRate;
		}

		public void setLevelCount(int levelCount) {
			this.levelCount = levelCount;
		}

	}

	/**
	 * One ad slot within a group, with testGroup holding the 1-based number of the group it came
	 * from.
	 */
	public static class IdsInfo {

		private String adtype;
		private String id;
		private int level;
		private int testGroup;
		private boolean isBottomfill;

		/**
		 * Leaves adtype null and isBottomfill false; the parser uses the no-arg constructor and
		 * setters instead.
		 */
		public IdsInfo(String id, int level, int testGroup) {
			this.id = id;
			this.level = level;
			this.testGroup = testGroup;
		}

		public IdsInfo() {
		}

		public String getAdtype() {
			return adtype;
		}

		public String getId() {
			return id;
		}

		public int getLevel() {
			return level;
		}

		public int getTestGroup() {
			return testGroup;
		}

		public boolean isBottomfill() {
			return isBottomfill;
		}

		public void setAdtype(String adtype) {
			this.adtype = adtype;
		}

		public void setBottomfill(boolean isBottomfill) {
			this.isBottomfill = isBottomfill;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public void setTestGroup(int testGroup) {
			this.testGroup = testGroup;
		}

		public IdsInfo(String id, int level, int testGroup, boolean isBottomfill) {
			this.id = id;
			this.level = level;
			this.testGroup = testGroup;
			this.isBottomfill = isBottomfill;
		}
	}
}
