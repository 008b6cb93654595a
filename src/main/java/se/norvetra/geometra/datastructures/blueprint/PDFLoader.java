package se.norvetra.geometra.datastructures.blueprint;

import java.io.File;

public class PDFLoader {

    public static IcePDFBlueprint loadPDF(File currentPDFFile) {
        IcePDFBlueprint pdf = new IcePDFBlueprint();
        pdf.setPDFFilePath(currentPDFFile.getAbsolutePath());
        PDFController controller = getPDFController(pdf);
        if (controller == null) {
            return null;
        }
        pdf.setDocument(controller.getDocument());
        pdf.setPDFController(controller);
        return pdf;
    }

    /**
     * Any failure from openDocument is printed and gives null, so loadPDF reports a file that did
     * not open as null.
     */
    private static PDFController getPDFController(IcePDFBlueprint blueprint) {
        PDFController controller = new PDFController(blueprint);
        try {
            controller.openDocument(new File(blueprint.getPDFFilepath()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return controller;
    }
}
