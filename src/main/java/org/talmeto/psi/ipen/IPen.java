package org.talmeto.psi.ipen;

/**
 * Interface that defines a pen to be used in the digital ink.
 *
 */
public interface IPen
{
   public String penId();	
   
   public String channel();
   
   /**
    * The generated stubs carry this as an int with type code "i".
    */
   public int penState();
}
