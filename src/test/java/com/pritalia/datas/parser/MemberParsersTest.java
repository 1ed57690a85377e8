/*
 * Checks two member parsers. UtilisateurParser fills the Utilisateur it is given, either from the
 * first element of content.data or from a bare error answer. UserPositionParser reads an objects
 * array into UserPositions, indexed like a list. The JSON uses single quotes, which org.json's
 * tokener accepts.
 */
package com.pritalia.datas.parser;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pritalia.datas.bean.UserPositions;
import com.pritalia.datas.bean.Utilisateur;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The member parsers (they compile with ContainerActivity and PlanFragment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberParsersTest {

    @Test
    public void utilisateurUnwrapsTheEnvelopeAndKeepsAnErrorAnswer() throws Exception {
        // The member sits inside content.data, and only its first element is read into the
        // Utilisateur passed to the constructor.
        Utilisateur u = new UtilisateurParser(new Utilisateur()).parse(
                "{'content':{'data':[{'id':3,'customerId':'c3','centerID':12,'firstName':'Ana','lastName':'Lind'}]}}");
        assertEquals("c3", u.getCustomerId());
        assertEquals(12, u.getCenterId());
        // The full name joins the first and last names with one space.
        assertEquals("Ana Lind", u.getFullName());

        // An answer without the envelope is still parsed, and the error text and count are kept on
        // the returned object.
        Utilisateur refused = new UtilisateurParser(new Utilisateur()).parse("{'error':'Email déjà utilisé','count':0}");
        assertEquals("Email déjà utilisé", refused.getError());
        assertEquals(0, refused.getCount());
    }

    @Test
    public void positionsKeepTheirCoordinatesAndDate() throws Exception {
        UserPositions positions = new UserPositionParser().parse("{'objects':[{'customerId':'c9','x':2.5,'y':1,'z':0,'lastUpdated':5}]}");
        // Fractional coordinates stay doubles, and lastUpdated is read as a long.
        assertEquals(2.5, positions.get(0).getX(), 0);
        assertEquals(5L, positions.get(0).getLastUpdated());
    }
}
