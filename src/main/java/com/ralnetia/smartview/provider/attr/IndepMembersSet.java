package com.ralnetia.smartview.provider.attr;

/**
 * Set of independent members. This interface describes a set, if indepedent members over within
 * which the attributed members may need to be evaluated by an Ralnetia agent. Note the listed
 * implementations. Children may contain more types of independent member sets not listed below.
 *
 * @see IndepMemberNamesSet
 *
 */
public interface IndepMembersSet {

}
