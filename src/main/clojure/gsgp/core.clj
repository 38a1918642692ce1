(ns gsgp.core
  "Geometric semantic genetic programming: evolves a model of a target from inputs."
  (:require [clojure.string :as str]))

(def population-size 100)
(def tournament-size 4)
(def mutation-step 0.1)

(defn read-cases
  "Fitness cases from a file, a line each: the inputs, then the target."
  [file]
  (for [line (str/split-lines (slurp file))
        :when (not (str/blank? line))]
    (mapv #(Double/parseDouble %) (str/split (str/trim line) #"[\s,]+"))))

(defn- divide
  "Protected division: 1 where the divisor is 0."
  [a b]
  (if (zero? b) 1.0 (/ a b)))

(defn random-tree
  "The outputs on every case of a random tree over the input columns."
  [columns depth]
  (if (or (zero? depth) (< (rand) 0.3))
    (if (< (rand) 0.5)
      (rand-nth columns)
      (vec (repeat (count (first columns)) (- (rand 2) 1))))
    (mapv (rand-nth [+ - * divide])
          (random-tree columns (dec depth))
          (random-tree columns (dec depth)))))

(defn- logistic [x] (/ 1 (+ 1 (Math/exp (- x)))))

(defn crossover
  "r*p1 + (1 - r)*p2 case by case, r being tree t squashed into [0, 1]."
  [p1 p2 t]
  (mapv #(let [r (logistic %3)] (+ (* r %1) (* (- 1 r) %2))) p1 p2 t))

(defn mutate
  "p + step*(s(t1) - s(t2)) case by case, s squashing into [0, 1]."
  [p t1 t2]
  (mapv #(+ %1 (* mutation-step (- (logistic %2) (logistic %3)))) p t1 t2))

(defn rmse
  "Root mean squared error of the outputs against the targets."
  [outputs targets]
  (Math/sqrt (/ (reduce + (map #(Math/pow (- %1 %2) 2) outputs targets))
                (count targets))))

(defn -main
  "Evolves a model of the data file and prints each generation's best error."
  ([] (println "usage: java gsgp.core DATA-FILE [GENERATIONS]"))
  ([file & [generations]]
   (let [cases (read-cases file)
         columns (apply mapv vector (map pop cases))
         targets (map peek cases)
         error #(rmse % targets)
         tree #(random-tree columns 3)
         select #(apply min-key error (repeatedly tournament-size (fn [] (rand-nth %))))]
     (reduce (fn [population generation]
               (let [best (apply min-key error population)]
                 (println generation (error best))
                 (into [best] (repeatedly (dec population-size)
                                #(mutate (crossover (select population) (select population) (tree))
                                         (tree) (tree))))))
             (vec (repeatedly population-size tree))
             (range (Long/parseLong (or generations "50")))))))
