/*
 * Stand-in for the input method's pinyin decoder (an outside native engine that can't be had):
 * the members the method classes call. It decodes pinyin typed as letters (mode 1) or as T9 digits
 * (mode 17) into candidate words, over the pinyin dictionary of HanLP ranked by its word
 * frequencies; its words are those of HanLP's pinyin and synonym dictionaries. The English modes (4, 20) decode nothing.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.keystoke.impl;

import android.content.Context;

import com.hankcs.hanlp.dictionary.CoreDictionary;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyInputCore {

	private static final int MAX_CANDIDATES = 200;
	private static KeyInputCore sInstance;

	/** Words by their syllables: a child a syllable, the words of a node spelled by its path. */
	private static class Node {
		Map<String, Node> children = new HashMap<String, Node>();
		List<String> words = new ArrayList<String>();
	}

	private static class Candidate implements Comparable<Candidate> {
		String word, combination;
		boolean exact;
		int freq;

		public int compareTo(Candidate o) {
			if (combination.length() != o.combination.length())
				return o.combination.length() - combination.length();
			if (exact != o.exact)
				return exact ? -1 : 1;
			return o.freq - freq;
		}
	}

	private final Node mRoot = new Node();
	private final Map<String, Integer> mFreq = new HashMap<String, Integer>();
	private int mMode = 1;
	private final List<String> mKeys = new ArrayList<String>();	// the letters each key may stand for
	private List<Candidate> mCandidates = null;	// null until decoded after a key

	private KeyInputCore() {
		Map<String, String[]> readings = new HashMap<String, String[]>();
		for (String line : lines("/data/dictionary/pinyin/pinyin.txt")) {
			int eq = line.indexOf('=');
			if (eq <= 0)
				continue;
			String word = line.substring(0, eq);
			String[] syllables = line.substring(eq + 1).replaceAll("[0-9]", "").split(",");
			if (word.length() == 1) {	// one character: each syllable is one of its readings
				syllables = new LinkedHashSet<String>(Arrays.asList(syllables)).toArray(new String[0]);
				readings.put(word, syllables);
				for (String s : syllables)
					add(word, s);
			} else {
				add(word, syllables);
			}
		}
		// The words of the synonym dictionary, spelled with the readings of their characters.
		for (String line : lines("/data/dictionary/synonym/CoreSynonym.txt")) {
			String[] words = line.split(" ");
			for (int w = 1; w < words.length; w++) {
				String word = words[w];
				if (word.length() < 2 || mFreq.containsKey(word))
					continue;
				List<String[]> spellings = new ArrayList<String[]>();
				spellings.add(new String[0]);
				for (int i = 0; i < word.length() && !spellings.isEmpty(); i++) {
					String[] r = readings.get(word.substring(i, i + 1));
					List<String[]> next = new ArrayList<String[]>();
					for (int j = 0; r != null && j < r.length && j < 2; j++) {
						for (String[] sp : spellings) {
							String[] longer = Arrays.copyOf(sp, sp.length + 1);
							longer[sp.length] = r[j];
							next.add(longer);
						}
					}
					spellings = next;
				}
				for (String[] sp : spellings)
					add(word, sp);
			}
		}
	}

	private static List<String> lines(String resource) {
		List<String> lines = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				KeyInputCore.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null)
				lines.add(line);
		} catch (Exception e) {
			throw new IllegalStateException(resource, e);
		}
		return lines;
	}

	private void add(String word, String... syllables) {
		Node node = mRoot;
		for (String s : syllables) {
			Node child = node.children.get(s);
			if (child == null)
				node.children.put(s, child = new Node());
			node = child;
		}
		node.words.add(word);
		mFreq.put(word, CoreDictionary.getTermFrequency(word));
	}

	public static synchronized KeyInputCore getInstance(Context context) {
		if (sInstance == null)
			sInstance = new KeyInputCore();
		return sInstance;
	}

	public void setInputMode(int mode) {
		mMode = mode;
		mCandidates = null;
	}

	public int resetKeyProcessing(int flag) {
		mKeys.clear();
		mCandidates = null;
		return 0;
	}

	/** A T9 key: the digit and the letters it stands for. */
	public void processInputKey(char digit, String letters) {
		mKeys.add(letters);
		mCandidates = null;
	}

	public void processInputSingleKey(char letter) {
		mKeys.add(String.valueOf(letter));
		mCandidates = null;
	}

	public int getCandidateWordsCount(boolean flag) {
		return candidates().size();
	}

	public String getCandidateWordByIndex(int index) {
		List<Candidate> c = candidates();
		return index >= 0 && index < c.size() ? c.get(index).word : null;
	}

	/** The letters of the input that candidate index consumes, one a key. */
	public String getCombinationString(int index) {
		List<Candidate> c = candidates();
		return index >= 0 && index < c.size() ? c.get(index).combination : null;
	}

	/** Makes the words that follow the last character typed the candidates; returns their count. */
	public int getPredictWordsCount(char[] chars, boolean flag) {
		List<Candidate> list = new ArrayList<Candidate>();
		if (chars != null && chars.length > 0) {
			String first = String.valueOf(chars[chars.length - 1]);
			Set<String> seen = new HashSet<String>();
			for (String word : mFreq.keySet()) {
				if (word.length() > 1 && word.startsWith(first) && seen.add(word.substring(1))) {
					Candidate c = new Candidate();
					c.word = word.substring(1);
					c.combination = "";
					c.freq = mFreq.get(word);
					list.add(c);
				}
			}
			Collections.sort(list);
		}
		mCandidates = list.size() > MAX_CANDIDATES ? list.subList(0, MAX_CANDIDATES) : list;
		return mCandidates.size();
	}

	private List<Candidate> candidates() {
		if (mCandidates == null) {
			List<Candidate> all = new ArrayList<Candidate>();
			if ((mMode & 0xF) == 1 && !mKeys.isEmpty())
				walk(mRoot, 0, "", all);
			Collections.sort(all);
			List<Candidate> list = new ArrayList<Candidate>();
			Set<String> seen = new HashSet<String>();
			for (Candidate c : all) {
				if (list.size() < MAX_CANDIDATES && seen.add(c.word))
					list.add(c);
			}
			mCandidates = list;
		}
		return mCandidates;
	}

	/**
	 * Follows each syllable of node that the keys from pos on spell; one the keys end inside
	 * counts as a partial match of the last syllable.
	 */
	private void walk(Node node, int pos, String combination, List<Candidate> out) {
		for (Map.Entry<String, Node> e : node.children.entrySet()) {
			String s = e.getKey();
			int n = Math.min(s.length(), mKeys.size() - pos);
			boolean match = n > 0;
			for (int i = 0; match && i < n; i++)
				match = mKeys.get(pos + i).indexOf(s.charAt(i)) >= 0;
			if (!match)
				continue;
			boolean exact = n == s.length();
			String comb = combination + s.substring(0, n);
			for (String word : e.getValue().words) {
				Candidate c = new Candidate();
				c.word = word;
				c.combination = comb;
				c.exact = exact;
				c.freq = mFreq.get(word);
				out.add(c);
			}
			if (exact && pos + n < mKeys.size())
				walk(e.getValue(), pos + n, comb, out);
		}
	}
}
