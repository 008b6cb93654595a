package se.norvetra.geometra.datastructures.blueprint;

import java.io.File;

public class PDFLoader {

    public static IcePDFBlueprint loadPDF(File currentPDFFile) {
        IcePDFBlueprint pdf = new IcePDFBlueprint();
        pdf.setPDFFilePath(currentPDFFile.getAbsolutePath());
        PDFController controller = getPDFController(pdf);
        pdf.setDocument(controller.getDocument());
        pdf.setPDFController(controller);
        return pdf;
    }

    /**
     * Any failure from openDocument is printed and swallowed, so the controller is returned even
     * when the file did not open.
     */
    private static PDFController getPDFController(IcePDFBlueprint blueprint) {
        PDFController controller = new PDFController(blueprint);
        try {
            controller.openDocument(new File(blueprint.getPDFFilepath()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return controller;
    }
}
