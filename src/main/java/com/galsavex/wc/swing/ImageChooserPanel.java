/*
 * Holds one image picked from the filesystem. A "..." button on the east edge opens a single-file
 * chooser that shows the image filter by default. The chosen file is read into a byte array and
 * decoded with JAI's "stream" operation, and both the raw bytes and the decoded image are kept.
 * setImageBytes loads bytes from a caller the same way, and paintComponent draws the current image
 * scaled to fit. Bytes and image change together: a missing file or a failed read or decode sets
 * both to null.
 */
package com.galsavex.wc.swing;

import com.sun.media.jai.codec.ByteArraySeekableStream;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import javax.media.jai.JAI;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * A component that is used to choose an image from a filesystem.
 */
public class ImageChooserPanel extends JComponent {
    /**
     * One chooser instance serves every click, so each dialog opens where the previous one was
     * left.
     */
    private JFileChooser fileChooser;
    /**
     * Raw file content as read, returned unchanged by getImageBytes; the image field is always
     * decoded from this same array.
     */
    private byte[] bytes;
    private RenderedImage image;

    public ImageChooserPanel(Locale initialLocale) {
        setLayout(new BorderLayout());
        fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.addChoosableFileFilter(FileFilters.imageFilter);
        fileChooser.setAcceptAllFileFilterUsed(true);
        // The accept-all filter stays selectable, but the dialog opens with the image filter
        // active.
        fileChooser.setFileFilter(FileFilters.imageFilter);

        final JButton button = new JButton("...");
        button.setMargin(new Insets(0, 1, 0, 1));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Cancelling or closing the dialog leaves the current bytes and image as they
                // were.
                if (fileChooser.showOpenDialog(ImageChooserPanel.this) == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    if (file.exists()) {
                        // The buffer is sized from the file length narrowed to int.
                        bytes = new byte[(int)file.length()];
                        try {
                            FileInputStream is = new FileInputStream(file);
                            is.read(bytes);
                            is.close();
                            image = JAI.create("stream", new ByteArraySeekableStream(bytes));
                        } catch (IOException e) {
                            e.printStackTrace();
                            bytes = null;
                            image = null;
                        }
                    } else {
                        // Approving a name that does not exist clears the current image instead of
                        // keeping the old one.
                        bytes = null;
                        image = null;
                    }
                }

            }
        });

        add(button, BorderLayout.EAST);
    }

    public RenderedImage getImage() {
        return image;
    }

    public byte[] getImageBytes() {
        return bytes;
    }

    /**
     * Passing null clears both fields; bytes that fail to decode also leave both fields null.
     */
    public void setImageBytes(byte[] bytes) {
        try {
            this.bytes = bytes;
            if (this.bytes != null)
                image = JAI.create("stream", new ByteArraySeekableStream(this.bytes));
            else
                image = null;
        } catch (IOException e) {
            e.printStackTrace();
            this.bytes = null;
            image = null;
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            // Uses the smaller of the two ratios, which keeps the aspect ratio and fits the whole
            // image: for a 200x100 panel and a 400x400 image, s = min(0.5, 0.25) = 0.25, so the
            // image is drawn 100x100 from the top-left corner.
            double s = Math.min((double)getWidth() / image.getWidth(), (double)getHeight() / image.getHeight());
            ((Graphics2D)g).drawRenderedImage(image, AffineTransform.getScaleInstance(s, s));
        }
    }
}
