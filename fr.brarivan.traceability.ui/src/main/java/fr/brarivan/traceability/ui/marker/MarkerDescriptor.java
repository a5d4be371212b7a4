/*
 * Mutable holder for the data needed to place a marker: target file, message, line number and a
 * character region.
 */
package fr.brarivan.traceability.ui.marker;

import fr.brarivan.traceability.core.utils.Region;

import org.eclipse.core.resources.IFile;

public class MarkerDescriptor {
    private IFile associatedFile;
    
    private int line;
    
    private String message;
    
    private Region region;
    
    public MarkerDescriptor(IFile file, String message, int line) {
        // Without explicit offsets the region spans 0 to 0.
        this(file, message, line, 0, 0);
    }
    
    public MarkerDescriptor(IFile file, String message, int line, int regionBegin, int regionEnd) {
        associatedFile = file;
        this.message = message;
        this.line = line;
        // Begin and end are passed to Region as given, with no check that begin precedes end.
        region = new Region(regionBegin, regionEnd);
    }
    
    public IFile getAssociatedFile() {
        return associatedFile;
    }
    
    public int getLine() {
        return line;
    }
    
    public String getMessage() {
        return message;
    }
    
    public Region getRegion() {
        return region;
    }
    
    public void setAssociatedFile(IFile associatedFile) {
        this.associatedFile = associatedFile;
    }
    
    public void setLine(int line) {
        this.line = line;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public void setRegion(Region region) {
        this.region = region;
    }
}
