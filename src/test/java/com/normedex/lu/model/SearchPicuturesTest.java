/*
 * Checks that SearchPicutures walks a whole temporary tree and reports through its callback
 * exactly the files whose names end in one of its five lower-case extensions.
 */
package com.normedex.lu.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SearchPicuturesTest {
	@Test
	public void findsTheFilesOfEachKindInTheWholeTree() throws Exception {
		File root = Files.createTempDirectory("card").toFile();
		Set<String> expected = new HashSet<String>();
		// dir.jpg/g.png shows that a folder named like a picture is descended into but not itself
		// reported.
		for (String name : new String[] {"a.jpg", "b.png", "c.bmp", "d.gif", "e.jpeg", "deep/er/f.jpg",
				"dir.jpg/g.png"}) {
			expected.add(touch(root, name));
		}
		// Each decoy must be missed: upper case, a misspelt kind, a double extension, a bare kind
		// without a dot, and a cut-short kind.
		for (String name : new String[] {"h.JPG", "i.gpeg", "j.jpg.txt", "png", "k.pn"}) {
			touch(root, name);
		}
		final Set<String> found = new HashSet<String>();
		SearchPicutures search = new SearchPicutures();
		// The kinds come back joined by "=".
		assertEquals(".jpg=.png=.bmp=.gif=.jpeg", search.initKind());
		search.setFileSearchInterface(found::add);
		search.getPictures(root.getPath());
		assertEquals(expected, found);
	}

	/**
	 * Creates an empty file and its parent folders, and returns the path in the same form the
	 * search reports.
	 */
	private static String touch(File root, String name) throws Exception {
		File file = new File(root, name);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file.getPath();
	}
}
