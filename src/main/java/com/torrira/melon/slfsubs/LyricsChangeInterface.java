package com.torrira.melon.slfsubs;

// 현재 곡의 시간이 변경되었을때 대응되는 가사 문장을 알려주기 위함.
public interface LyricsChangeInterface {
    /*
    * nCurrentIndex: 현재 보여져야할 lyrics index
    * curLyrics: 현재 라인의 가사
    * nextLyrics: 다음 라인의 가사
    * */
	public int onLyricsChange( int nCurrentIndex, String curLyrics, String nextLyrics );
}
