package com.obrevio.tools;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * The crop screens' page finder and page straightener, on OpenCV.
 * Points are eight ints: the x and y of the top-left, top-right, bottom-right and bottom-left corners.
 */
public class LibImgFun {

    static {
        OpenCVLoader.initDebug();
    }

    /**
     * Finds the page on an edge image (white edges on black, as GPUImageCannyEdgeDetectionFilter makes): the
     * corners of the hull of the largest outline that covers a tenth of the image or more, on a scale where
     * the image is 250 wide. All zero when there is none.
     */
    public static int[] ImgFunInt(String path) {
        int[] points = new int[8];
        Mat edges = Imgcodecs.imread(path, Imgcodecs.IMREAD_GRAYSCALE);
        if (edges.empty()) {
            return points;
        }
        Imgproc.threshold(edges, edges, 127, 255, Imgproc.THRESH_BINARY);
        // Joins edges broken by a pixel or two.
        Imgproc.dilate(edges, edges, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));
        List<MatOfPoint> outlines = new ArrayList<MatOfPoint>();
        Imgproc.findContours(edges, outlines, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

        Point[] page = null;
        double largest = edges.total() / 10.0;
        for (MatOfPoint outline : outlines) {
            Point[] all = outline.toArray();
            MatOfInt hull = new MatOfInt();
            Imgproc.convexHull(outline, hull);
            Point[] corners = new Point[(int) hull.total()];
            int k = 0;
            for (int index : hull.toArray()) {
                corners[k++] = all[index];
            }
            double area = Imgproc.contourArea(new MatOfPoint2f(corners));
            if (area >= largest) {
                largest = area;
                page = corners;
            }
        }
        if (page == null) {
            return points;
        }
        // Each corner is the hull's point furthest out towards it.
        int[][] towards = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        double scale = 250.0 / edges.cols();
        for (int i = 0; i < 4; i++) {
            Point corner = page[0];
            for (Point p : page) {
                if (p.x * towards[i][0] + p.y * towards[i][1] > corner.x * towards[i][0] + corner.y * towards[i][1]) {
                    corner = p;
                }
            }
            points[2 * i] = (int) Math.round(corner.x * scale);
            points[2 * i + 1] = (int) Math.round(corner.y * scale);
        }
        return points;
    }

    /**
     * Writes to dst, as a JPEG, the quad of the image at src whose corners (in its pixels) are points, straightened
     * into an upright rectangle as wide and high as the quad's longer sides, and turned clockwise by degree
     * (0, 90, 180 or 270).
     */
    public static void Transfer(String src, int[] points, String dst, int degree) {
        Mat image = Imgcodecs.imread(src);
        Point[] quad = new Point[4];
        for (int i = 0; i < 4; i++) {
            quad[i] = new Point(points[2 * i], points[2 * i + 1]);
        }
        double width = Math.max(Math.hypot(quad[1].x - quad[0].x, quad[1].y - quad[0].y),
                Math.hypot(quad[2].x - quad[3].x, quad[2].y - quad[3].y));
        double height = Math.max(Math.hypot(quad[3].x - quad[0].x, quad[3].y - quad[0].y),
                Math.hypot(quad[2].x - quad[1].x, quad[2].y - quad[1].y));
        Mat transform = Imgproc.getPerspectiveTransform(new MatOfPoint2f(quad), new MatOfPoint2f(
                new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height)));
        Mat page = new Mat();
        Imgproc.warpPerspective(image, page, transform, new Size(Math.round(width), Math.round(height)));
        if (degree == 90) {
            Core.rotate(page, page, Core.ROTATE_90_CLOCKWISE);
        } else if (degree == 180) {
            Core.rotate(page, page, Core.ROTATE_180);
        } else if (degree == 270) {
            Core.rotate(page, page, Core.ROTATE_90_COUNTERCLOCKWISE);
        }
        Imgcodecs.imwrite(dst, page);
    }
}
