// Stand-in for ijkplayer's AndroidMediaPlayer (tv.danmaku.ijk.media.player), not the real library.
// Like this stand-in's IjkMediaPlayer, it plays through Android's own MediaPlayer.
package tv.danmaku.ijk.media.player;

public class AndroidMediaPlayer extends IjkMediaPlayer {
}
