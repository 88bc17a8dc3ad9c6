/*
 * Checks LinkAnalyseBoard.analyseFunc against the server started once for the class. Share text
 * with no link, or with a link to a video the server lacks, yields null, while text wrapping a
 * video address yields exactly that address.
 */
package com.media.watermarker.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.media.watermarker.TestMedia;
import com.media.watermarker.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkAnalyseBoardTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void aTextWithoutALinkOrALinkToAPageWithoutVideoGivesNull() {
        // Plain share text with no link at all.
        assertNull(LinkAnalyseBoard.analyseFunc("复制这段话,打开视频App看看这个作品"));
        // the share link of a video the site does not have redirects to a page naming no video
        assertNull(LinkAnalyseBoard.analyseFunc("看看 " + System.getProperty("watermarker.server") + "/s/gone.mp4 复制此链接"));
    }

    @Test
    public void aLinkAnsweringAVideoIsTheVideosAddress() throws Exception {
        // shareLink gives the clip's /s/ share path; swapping it for /video/ gives the address of
        // the video itself, which analyseFunc must pick out of the surrounding text unchanged.
        String video = StandInServer.shareLink(TestMedia.videoClip("direct.mp4", 160, 120, 1)).replace("/s/", "/video/");
        assertEquals(video, LinkAnalyseBoard.analyseFunc("视频地址:" + video + " 长按复制"));
    }
}
