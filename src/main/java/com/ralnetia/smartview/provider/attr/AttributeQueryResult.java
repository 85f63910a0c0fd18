/*
 * Carries query output as member properties alongside an array of independent-member name sets.
 */
package com.ralnetia.smartview.provider.attr;

import com.ralnetia.api.metadata.EssMemberProperties;

public class AttributeQueryResult {
  public EssMemberProperties[] mbrs;

  public IndepMemberNamesSet[] indepMbrsSetArr;
}
