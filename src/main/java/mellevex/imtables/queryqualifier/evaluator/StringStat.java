/*
 * Builds and uses a character model of a fixed order over integer sequences. addStat pads each
 * sequence on the left with statOrder-1 zeros and counts every window of statOrder symbols in a
 * map sorted lexicographically. write and read store the total, the order and the counts in a
 * binary file. probPrefix multiplies conditional probabilities from those counts to score a
 * sequence as a prefix, and emulate samples random text from them. Both index with statOrder-2, so
 * they need an order of at least 2.
 */
package mellevex.imtables.queryqualifier.evaluator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class StringStat {

    int statOrder;

    /**
     * compareTo sorts lexicographically, with a shorter array first when it is a prefix of a
     * longer one. This keeps every window that starts with a given context contiguous, which the
     * subMap calls rely on.
     */
    class StatNode implements Comparable<StatNode> {
        int ints[];
        StatNode(int[] c) {
            ints = c;
        }

        public int compareTo(StatNode node) {
            for (int i=0,l=Math.min(ints.length,node.ints.length);i<l;i++) {
                if (ints[i] < node.ints[i]) return -1;
                if (ints[i] > node.ints[i]) return 1;
            }
            if (ints.length < node.ints.length) return -1;
            if (ints.length > node.ints.length) return 1;
            return 0;
        }
        @Override
        public String toString() {
            return Arrays.toString(ints);
        }
    }

    /**
     * total counts the windows added, one per input symbol across all sequences.
     */
    int total=0;
    TreeMap<StatNode,Integer> stat = new TreeMap<StatNode, Integer>();

    public StringStat(int order) {
        statOrder = order;
    }
    public StringStat() {
        this(3);
    }

    void print() {
        System.out.println("Total: " + total +"\n");
        System.out.println(stat.toString());
    }

    /**
     * Example with order 3 and s={5,6}: s1={0,0,5,6}, the windows [0,0,5] and [0,5,6] each gain 1,
     * and total rises by 2.
     */
    void addStat(int[] s) {
        int[] s1 = new int[s.length + statOrder - 1];
        int i;
        for (i=0;i<statOrder-1;i++) {
            s1[i] = 0;
        }
        for (i=0;i<s.length;i++) {
            s1[statOrder-1+i]=s[i];
        }
        for (i=0; i<s.length; i++) {
            StatNode r = new StatNode(Arrays.copyOfRange(s1, i, i+statOrder));
            Integer n = stat.get(r);
            if (n == null)
                n=0;
            n++;
            stat.put(r,n);
            total++;
        }
    }

    void addStat(int[][] strings) {
        for (int i = 0; i<strings.length; i++) {
            addStat(strings[i]);
        }
    }

    /**
     * File layout: int total, int order, int entry count, then for each entry statOrder bytes
     * followed by an int count. writeByte keeps only the low 8 bits, so symbols round-trip only in
     * the range 0..255.
     */
    void write(String filename) throws FileNotFoundException, IOException {
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
        dos.writeInt(total);
        dos.writeInt(statOrder);
        dos.writeInt(stat.size());
        for (Map.Entry<StatNode,Integer> entry : stat.entrySet()) {
            StatNode sn = entry.getKey();
            for (int j=0;j<statOrder;j++) {
               dos.writeByte(sn.ints[j]);
            }
            dos.writeInt(entry.getValue());
        }
        dos.close();
    }

    /**
     * Replaces all state, including statOrder, from the file, so the order passed to the
     * constructor does not matter. read() returns each byte unsigned, 0..255.
     */
    void read(String filename) throws FileNotFoundException, IOException {
        DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));
        total = dis.readInt();
        statOrder = dis.readInt();
        StatNode sn;
        int nsize = dis.readInt();
        stat = new TreeMap<StatNode,Integer>();
        for (int i=0; i<nsize; i++) {
            sn = new StatNode(new int[statOrder]);
            for (int j=0;j<statOrder;j++) {
                sn.ints[j]=dis.read();//TODO readbyte??
            }
            int nn = dis.readInt();
            stat.put(sn, nn);
        }
        dis.close();
    }

    double probPrefix(int[] s) {
        double prob=1.0;
        int[] s1 = new int[s.length + statOrder - 1];
        int i;
        for (i=0;i<statOrder-1;i++) {
            s1[i] = 0;
        }
        for (i=0;i<s.length;i++) {
            s1[statOrder-1+i]=s[i];
        }
        for (i=0; i<s.length; i++) {
            StatNode r = new StatNode(Arrays.copyOfRange(s1, i, i+statOrder));
            // r1 is the window's context, its first statOrder-1 symbols. r2 is the same context
            // with its last symbol raised by one. Because of compareTo, the half-open subMap [r1,
            // r2) holds exactly the windows that start with that context. Example: context [0,5]
            // spans from [0,5] to [0,6], which covers every [0,5,x].
            int r1[] = Arrays.copyOfRange(s1, i, i+statOrder-1);
            int r2[] = Arrays.copyOfRange(s1, i, i+statOrder-1);
            r2[statOrder-2]++;
            SortedMap<StatNode,Integer> ss = stat.subMap(new StatNode(r1),new StatNode(r2));
            int tot = 0;
            for (Map.Entry<StatNode,Integer> entry : ss.entrySet()) {
                tot+=entry.getValue();
            }
            Integer n = stat.get(r);
            if (n == null)
                n=0;
            // An unseen context scores 1.37e-2/total, and a seen context with an unseen window
            // scores 1.37e-1/tot. Otherwise the score is n/tot. Example: tot=4 and n=1 give 0.25.
            double p = (tot==0)?1.37e-2/total:((n==0)?1.37e-1:n)/tot;
            prob *= p;
        }
        return prob;
    }

    /**
     * Generates n symbols after the zero padding. Each one is drawn with probability proportional
     * to the counts of windows that share the preceding context. The last array slot stays 0, and
     * the padding is printed as characters too.
     */
    void emulate(int n) {
        int[] s = new int[n + statOrder];
        int i;
        for (i=0; i<statOrder-1; i++) {
            s[i]=0;
        }
        for (i=0;i<n;i++) {
            int r1[] = Arrays.copyOfRange(s, i, i+statOrder-1);
            int r2[] = Arrays.copyOfRange(s, i, i+statOrder-1);
            r2[statOrder-2]++;
            SortedMap<StatNode,Integer> ss = stat.subMap(new StatNode(r1),new StatNode(r2));
            int tot = 0;
            for (Map.Entry<StatNode,Integer> entry : ss.entrySet()) {
                tot+=entry.getValue();
            }
            // c keeps 32 when the context was never seen: tot is then 0, k is 0 and the sampling
            // loop finds nothing.
            int c=32;
            int k=(int)Math.floor(Math.random()*tot);
            tot = 0;
            // Walks the cumulative counts and picks the first window whose running sum exceeds k.
            // Example: counts 2 and 3 with k=3 pick the second window.
            for (Map.Entry<StatNode,Integer> entry : ss.entrySet()) {
                tot+=entry.getValue();
                if (tot > k) {
                    c=entry.getKey().ints[statOrder-1];
                    break;
                }
            }
            s[i+statOrder-1] = c;
        }
        StringBuilder res = new StringBuilder(s.length);
        for (int ii : s) {
            res.append((char)ii);
        }
        System.out.println(res);
    }
}
