package fr.inria.oasis.vercors.vce.simpletypes.types;

/**
* @brief Interval Type
 * 
 */
public class IntervalType implements SimpleType
{

    /**
     * The default value of the '{@link IntervalType#getMinimun() <em>Minimun</em>}' attribute.
     */
    protected static final int MINIMUN_EDEFAULT = 0;

    /**
     * The cached value of the '{@link IntervalType#getMinimun() <em>Minimun</em>}' attribute.     
     */
    protected int minimun = MINIMUN_EDEFAULT;

    /**
     * The default value of the '{@link IntervalType#getMaximun() <em>Maximun</em>}' attribute.
     * 
     */
    protected static final int MAXIMUN_EDEFAULT = 0;

    /**
     * The cached value of the '{@link IntervalType#getMaximun() <em>Maximun</em>}' attribute.
     */
    protected int maximun = MAXIMUN_EDEFAULT;

    /**
     * Returns the value of the '<em><b>Minimun</b></em>' attribute.
     * 
     * 
     * 
     */
    public int getMinimun() {
        return minimun;
    }

    /**
     * Sets the '{@link IntervalType#getMinimun() <em>Minimun</em>}' attribute.
     * 
     * 
     * 
     */
    public void setMinimun(int newMinimun) {
        // Accepts any int; nothing checks that minimun does not exceed maximun.
        minimun = newMinimun;
    }

    /**
     * Returns the value of the '<em><b>Maximun</b></em>' attribute.
     * 
     * 
     * 
     */
    public int getMaximun() {
        return maximun;
    }

    /**
     * Sets the '{@link IntervalType#getMaximun() <em>Maximun</em>}' attribute.
     * 
     * 
     */
    public void setMaximun(int newMaximun) {
        // Accepts any int; nothing checks that maximun is at least minimun.
        maximun = newMaximun;
    }


    @Override
    public String toString() {

        // Starts from Object.toString, the class name and hash code, then adds both bounds, e.g.
        // "... (minimun: 0, maximun: 0)" with the defaults.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (minimun: "); result.append(minimun);
        result.append(", maximun: "); result.append(maximun);
        result.append(')');
        return result.toString();
    }

	@Override
	public String getPresentationName() {
		return null;
	}

	@Override
	public String getShortName() {
		return null;
	}

}
