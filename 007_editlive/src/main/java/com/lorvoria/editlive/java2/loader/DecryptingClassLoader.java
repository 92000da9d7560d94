/*
 * Loads classes whose bytes the ClassDecryptor supplies, using the password given to the
 * constructor.
 */
package com.lorvoria.editlive.java2.loader;

/*
 * Classloader that uses a ClassDecryptor to decrypt class data
 */
public class DecryptingClassLoader extends BaseClassLoader {

  private ClassDecryptor decryptor;

  public DecryptingClassLoader(String password, ClassLoader parent) {
    super(parent);
    decryptor = new ClassDecryptor(password);
  }

  /**
   * The class name is first mapped with toEntryName, and the decryptor is looked up by that entry
   * name.
   */
  protected byte[] readClassBytes(String className) {
    byte[] classBytes;
    className = toEntryName(className);
    classBytes = decryptor.decrypt(className);
    return classBytes;
  }

}
