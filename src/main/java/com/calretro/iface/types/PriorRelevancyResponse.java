package com.calretro.iface.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The relevancy of each prior study, listed by a unique identifier from the participating domain
 * 
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "study"
})
@XmlRootElement(name = "PriorRelevancyResponse")
public class PriorRelevancyResponse
    extends NotificationResponseType
{

    // Each entry pairs one current study with the relevancy of its priors.
    @XmlElement(name = "Study", required = true)
    protected List<PriorRelevancyResponse.Study> study;

    /**
     * Gets the value of the study property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the study property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStudy().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PriorRelevancyResponse.Study }
     * 
     * 
     */
    public List<PriorRelevancyResponse.Study> getStudy() {
        // Lazy creation means an absent Study list reads as empty, never null.
        if (study == null) {
            study = new ArrayList<PriorRelevancyResponse.Study>();
        }
        return this.study;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "identifier",
        "prior"
    })
    public static class Study {

        // Identifies the current study that the priors below are rated against.
        @XmlElement(name = "Identifier", required = true)
        protected RecordType identifier;
        // Required in the schema, but the getter still returns an empty list if none arrive.
        @XmlElement(name = "Prior", required = true)
        protected List<PriorRelevancyResponse.Study.Prior> prior;

        /**
         * Gets the value of the identifier property.
         * 
         * @return
         *     possible object is
         *     {@link RecordType }
         *     
         */
        public RecordType getIdentifier() {
            return identifier;
        }

        /**
         * Sets the value of the identifier property.
         * 
         * @param value
         *     allowed object is
         *     {@link RecordType }
         *     
         */
        public void setIdentifier(RecordType value) {
            this.identifier = value;
        }

        /**
         * Gets the value of the prior property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the prior property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPrior().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link PriorRelevancyResponse.Study.Prior }
         * 
         * 
         */
        public List<PriorRelevancyResponse.Study.Prior> getPrior() {
            // Same lazy pattern: the returned list is the live one that gets marshalled.
            if (prior == null) {
                prior = new ArrayList<PriorRelevancyResponse.Study.Prior>();
            }
            return this.prior;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Prior {

            // An empty propOrder lets these children appear in any order in the XML.
            @XmlElement(name = "Identifier", required = true)
            protected RecordType identifier;
            // A primitive int, so a missing Relevancy element reads as 0 and cannot be told apart
            // from an explicit 0.
            @XmlElement(name = "Relevancy")
            protected int relevancy;

            /**
             * Gets the value of the identifier property.
             * 
             * @return
             *     possible object is
             *     {@link RecordType }
             *     
             */
            public RecordType getIdentifier() {
                return identifier;
            }

            /**
             * Sets the value of the identifier property.
             * 
             * @param value
             *     allowed object is
             *     {@link RecordType }
             *     
             */
            public void setIdentifier(RecordType value) {
                this.identifier = value;
            }

            /**
             * Gets the value of the relevancy property.
             * 
             */
            public int getRelevancy() {
                return relevancy;
            }

            /**
             * Sets the value of the relevancy property.
             * 
             */
            public void setRelevancy(int value) {
                this.relevancy = value;
            }

        }

    }

}
