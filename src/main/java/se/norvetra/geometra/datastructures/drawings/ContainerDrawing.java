/*
 * Groups other drawings into one node whose wall surface, volume, distance and area are sums over
 * its direct children. Each sum solves a child's value plus its modifier with
 * GeometraUtilities.solveExpression, and a child that is itself a container sums its own children,
 * so totals nest to any depth. addDrawing refuses a container that already holds this one. Each
 * sum also keeps its own field non-null while it runs, so a cycle that still gets in yields
 * positive infinity instead of endless recursion. The container has no geometry of its own: point,
 * path, paint and style setters do nothing, and cloning is refused.
 */
package se.norvetra.geometra.datastructures.drawings;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ResourceBundle;

import org.icepdf.ri.common.views.painting.core.BlueprintPage;
import org.icepdf.ri.common.views.painting.core.GeometraCollection;
import org.icepdf.ri.common.views.painting.drawings.GeometraDrawing;

import se.norvetra.geometra.datastructures.GeometraUtilities;
import se.norvetra.gui.DialogCreator;

public abstract class ContainerDrawing extends GeometraDrawingImpl
{

    //Struktur

    protected GeometraCollection< GeometraDrawing > collection = new GeometraCollection< GeometraDrawing >();

    public ContainerDrawing()
    {
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Cloning is always refused, so a container cannot be duplicated through clone.
        throw new CloneNotSupportedException();
    }
    
    public GeometraDrawing getChild ( int index )
    {
    	// Returns the direct child at index, counting from zero in insertion order; nested
    	// children are not reached this way.
    	return collection.get( index );
    }

    /**
     * Fill is not kept here: isFilled reports the inherited field, which this setter never
     * changes.
     */
    @Override
    public void setFilled( boolean b )
    {
    }

    /**
     * Non-null only while getWallSurface runs on this object, where it holds the running total;
     * the check below treats it as the sign of re-entry.
     */
    private Double wallSurface = null;

    @Override
    public double getWallSurface()
    {
        if ( wallSurface != null )
        {
            // Beräkningen pågår redan: containern omfattar sig själv.
            return Double.POSITIVE_INFINITY;
        }
        try
        {
            // Setting the marker before any child is asked makes a re-entrant call through a cycle
            // hit the check above. Example: A holds B and B holds A; A.getWallSurface sets the
            // marker, B asks A again, A answers infinity, and A's total becomes infinity.
            wallSurface = new Double( 0 );
            for ( GeometraDrawing gd : collection )
            {
                double solveExpression = 0;
                try
                {
                    // The child's own value and its modifier are solved as one expression; for a
                    // nested container the child's value is itself a guarded sum.
                    solveExpression = GeometraUtilities
                            .solveExpression( gd.getWallSurface()
                                    + gd.getWallSurfaceMod() );
                }
                catch ( NumberFormatException nfe )
                {
                    // A malformed formula counts as 0 for this child, and the sum goes on. The
                    // dialog names the child and its page, so a total, which has no page, shows it
                    // too.
                    solveExpression = 0;
                    ResourceBundle bundle = ResourceBundle
                            .getBundle( "se/norvetra/Geometra" );
                    String felaktigFormel = bundle
                            .getString( "DIALOG_WRONG_FORMULA" );
                    String sida = bundle.getString( "DIALOG_PAGE" );
                    String pdf = bundle.getString( "DIALOG_PDF" );
                    String title = bundle
                            .getString( "DIALOG_TITLE_WRONG_FORMULA" );
                    DialogCreator.showError( felaktigFormel + " "
                            + gd.getDescription() + " " + sida + " "
                            + gd.getParent().getDescription() + " " + pdf + " "
                            + gd.getParent().getParent().getDescription(), title );
                }
                // Example: children that solve to 2.5 and 4.0 leave a total of 6.5.
                wallSurface += solveExpression;
            }
            return wallSurface;
        }
        finally
        {
            // Runs on every exit, also when a child or the dialog throws, so the next call starts
            // a fresh sum instead of answering infinity.
            wallSurface = null;
        }
    }

    /**
     * Running total and re-entry marker for getVolume, kept under the same rules as wallSurface.
     */
    private Double volume = null;

    @Override
    public double getVolume()
    {
        if ( volume != null )
        {
            // Beräkningen pågår redan: containern omfattar sig själv.
            return Double.POSITIVE_INFINITY;
        }
        try
        {
            volume = new Double( 0 );
            for ( GeometraDrawing gd : collection )
            {
                double solveExpression = 0;
                try
                {
                    solveExpression = GeometraUtilities
                            .solveExpression( gd.getVolume()
                                    + gd.getVolumeMod() );
                }
                catch ( NumberFormatException nfe )
                {
                    // A malformed formula adds 0 and opens one dialog per failing child; the loop
                    // then goes on with the next child.
                    solveExpression = 0;
                    ResourceBundle bundle = ResourceBundle
                            .getBundle( "se/norvetra/Geometra" );
                    String felaktigFormel = bundle
                            .getString( "DIALOG_WRONG_FORMULA" );
                    String sida = bundle.getString( "DIALOG_PAGE" );
                    String pdf = bundle.getString( "DIALOG_PDF" );
                    String title = bundle
                            .getString( "DIALOG_TITLE_WRONG_FORMULA" );
                    DialogCreator.showError( felaktigFormel + " "
                            + gd.getDescription() + " " + sida + " "
                            + gd.getParent().getDescription() + " " + pdf + " "
                            + gd.getParent().getParent().getDescription(), title );
                }
                volume += solveExpression;
            }
            return volume;
        }
        finally
        {
            volume = null;
        }
    }

    @Override
    public void setClosed( boolean isClosed )
    {
    }

    @Override
    public void paintDrawing( Graphics2D g, BlueprintPage base, Rectangle clip )
    {
    }

    @Override
    public void paintAsSmartDrawing( Graphics2D g, BlueprintPage base,
            Rectangle clip )
    {
    }

    @Override
    public boolean isFilled()
    {
        return isFilled;
    }

    @Override
    public void init()
    {
    }

    /**
     * A group has no single line or bounding rectangle, so callers get null from both this method
     * and getRectangle.
     */
    @Override
    public Line2D getLine( Point2D coord )
    {
        return null;
    }

    @Override
    public Rectangle getRectangle()
    {
        return null;
    }

    /**
     * Running total and re-entry marker for getDistance, cleared in the finally block like the
     * others.
     */
    private Double distance = null;

    @Override
    public double getDistance()
    {
        if ( distance != null )
        {
            // Beräkningen pågår redan: containern omfattar sig själv.
            return Double.POSITIVE_INFINITY;
        }
        try
        {
            distance = new Double( 0 );
            for ( GeometraDrawing gd : collection )
            {
                double solveExpression = 0;
                try
                {
                    solveExpression = GeometraUtilities.solveExpression( gd
                            .getDistance()
                            + gd.getDistanceMod() );
                }
                catch ( NumberFormatException nfe )
                {
                    solveExpression = 0;
                    ResourceBundle bundle = ResourceBundle
                            .getBundle( "se/norvetra/Geometra" );
                    String felaktigFormel = bundle
                            .getString( "DIALOG_WRONG_FORMULA" );
                    String sida = bundle.getString( "DIALOG_PAGE" );
                    String pdf = bundle.getString( "DIALOG_PDF" );
                    String title = bundle
                            .getString( "DIALOG_TITLE_WRONG_FORMULA" );
                    DialogCreator.showError( felaktigFormel + " "
                            + gd.getDescription() + " " + sida + " "
                            + gd.getParent().getDescription() + " " + pdf + " "
                            + gd.getParent().getParent().getDescription(), title );
                }
                distance += solveExpression;
            }
            return distance;
        }
        finally
        {
            distance = null;
        }
    }

    private Double area = null;

    @Override
    public double getArea()
    {
        if ( area != null )
        {
            // Beräkningen pågår redan: containern omfattar sig själv.
            return Double.POSITIVE_INFINITY;
        }
        try
        {
            // Example: a child with area 12 and a nested container whose children sum to 3 give
            // 15, the nested container running its own guarded sum.
            area = new Double( 0 );
            for ( GeometraDrawing gd : collection )
            {
                double solveExpression = 0;
                try
                {
                    solveExpression = GeometraUtilities.solveExpression( gd
                            .getArea()
                            + gd.getAreaMod() );
                }
                catch ( NumberFormatException nfe )
                {
                    solveExpression = 0;

                    ResourceBundle bundle = ResourceBundle
                            .getBundle( "se/norvetra/Geometra" );
                    String felaktigFormel = bundle
                            .getString( "DIALOG_WRONG_FORMULA" );
                    String sida = bundle.getString( "DIALOG_PAGE" );
                    String pdf = bundle.getString( "DIALOG_PDF" );
                    String title = bundle
                            .getString( "DIALOG_TITLE_WRONG_FORMULA" );
                    DialogCreator.showError( felaktigFormel + " "
                            + gd.getDescription() + " " + sida + " "
                            + gd.getParent().getDescription() + " " + pdf + " "
                            + gd.getParent().getParent().getDescription(), title );
                }
                area += solveExpression;
            }
            return area;
        }
        finally
        {
            area = null;
        }

    }

    @Override
    public void addPoint( Point2D point )
    {
    }

    @Override
    public void buildPath()
    {
    }

    @Override
    public void setStrokeWidth( float width )
    {
    }

    /**
     * Appends gd unless that would form a cycle. A container is added only if it does not already
     * hold this container at any depth; since nestedContains answers true for itself, adding a
     * container to itself is refused. Refusal is silent. Drawings that are not containers are
     * appended with no duplicate check here.
     */
    public void addDrawing( final GeometraDrawing gd )
    {
        if ( gd instanceof ContainerDrawing )
        {
            ContainerDrawing td = ( ContainerDrawing ) gd;
            System.out.println( td.nestedContains( this ) );
            if ( !td.nestedContains( this ) )
            {
                collection.add( gd );
            }
        }
        else
        {
            collection.add( gd );
        }
    }

    /**
     * Each drawing of the given collection goes through addDrawing, so the cycle rule applies to
     * each one; the parameter hides the field of the same name.
     */
    public void addCollection( GeometraCollection< GeometraDrawing > collection )
    {
        for ( GeometraDrawing gd : collection )
        {
            addDrawing( gd );
        }
    }

    @Override
    public void setHeight( String height )
    {
    }

    @Override
    public void setHeight( double height )
    {
    }

    /**
     * A container reports no height, and both setHeight calls are ignored.
     */
    @Override
    public double getHeight()
    {
        return 0.0;
    }

    public void removeDrawing( GeometraDrawing gd )
    {
        // Removes from the direct children only; a drawing nested deeper stays where it is.
        collection.remove( gd );
    }

    public int indexOf( GeometraDrawing gd )
    {
        return collection.indexOf( gd );
    }

    public boolean contains( GeometraDrawing gd )
    {
        // Checks direct children only; nestedContains searches every depth.
        return collection.contains( gd );
    }

    /**
     * Depth-first search for gd among container descendants. Only children that are containers are
     * compared and descended into, so a plain drawing is found only when it is this container
     * itself. Example: A holds B and B holds C; A.nestedContains(C) compares B, recurses, and B
     * finds C among its own container children.
     */
    public boolean nestedContains( GeometraDrawing gd )
    {
        if ( gd == this )
        {
            return true;
        }
        boolean found = false;
        for ( int i = 0; i < collection.size(); i++ )
        {
            GeometraDrawing child = collection.get( i );
            if ( child instanceof ContainerDrawing )
            {
                ContainerDrawing td = ( ContainerDrawing ) child;
                if ( gd == td )
                {
                    return true;
                }
                found = found || td.nestedContains( gd );
            }
        }
        return found;
    }

    @Override
    public int numberOfDrawings()
    {
    	// Counts leaves by summing the counts of nested containers and dot groups. A plain child
    	// adds nothing by itself, so a container holding only plain drawings reports 0. Example: a
    	// dot group with 3 dots plus a nested container holding a dot group of 2 gives 5.
    	int value = 0;
    	for ( GeometraDrawing gd: collection )
    	{
    		if ( gd instanceof ContainerDrawing )
    		{
    			value += ( ( ContainerDrawing ) gd ).numberOfDrawings();
    		}
    		else if ( gd instanceof DotDrawingContainer )
    		{
    			value += ( ( DotDrawingContainer ) gd ).numberOfDrawings();
    		}
    	}
        return value;
    }
}
